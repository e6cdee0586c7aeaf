/*
 * Binds the extractor option item, a LinearLayout root holding a TextView for the provider name.
 * The root is stored both as the private rootView behind getRoot and as the public parentLayout,
 * so the two are the same view. bind casts the root, finds providerName, and throws a
 * NullPointerException naming that id if it is absent.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.item_extractor_choose_options that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemExtractorChooseOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set by casting the root in bind; it is rootView under a public name.
   */
  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final TextView providerName;

  private ItemExtractorChooseOptionsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout parentLayout, @NonNull TextView providerName) {
    this.rootView = rootView;
    this.parentLayout = parentLayout;
    this.providerName = providerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExtractorChooseOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; addView below does it when asked, so parent is then required.
   */
  @NonNull
  public static ItemExtractorChooseOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_extractor_choose_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExtractorChooseOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs first, so a root of another type fails with ClassCastException before the
      // lookup.
      LinearLayout parentLayout = (LinearLayout) rootView;

      // With one lookup, any break out of this block means providerName is missing.
      id = R.id.providerName;
      TextView providerName = ViewBindings.findChildViewById(rootView, id);
      if (providerName == null) {
        break missingId;
      }

      // The same root fills both the rootView and parentLayout fields.
      return new ItemExtractorChooseOptionsBinding((LinearLayout) rootView, parentLayout, providerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
