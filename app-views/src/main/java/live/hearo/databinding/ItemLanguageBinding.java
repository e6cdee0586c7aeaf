/*
 * Wraps the language-row layout: the root LinearLayout, also published as parentLayout, plus the
 * localizeName and name text views and the tickIcon image. inflate inflates item_language without
 * attaching, optionally adds the root to the parent, and calls bind. bind looks up the three
 * children in order and throws on the first that is absent.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.item_language that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemLanguageBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same instance as parentLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView localizeName;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final ImageView tickIcon;

  private ItemLanguageBinding(@NonNull LinearLayout rootView, @NonNull TextView localizeName, @NonNull TextView name, @NonNull LinearLayout parentLayout, @NonNull ImageView tickIcon) {
    this.rootView = rootView;
    this.localizeName = localizeName;
    this.name = name;
    this.parentLayout = parentLayout;
    this.tickIcon = tickIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLanguageBinding bind(@NonNull View rootView) {
    // Records which lookup is in progress, for the error text.
    int id;
    // If localizeName is found but name is not, the break leaves id at R.id.name, so the message
    // names it and tickIcon is never searched.
    missingId: {
      id = R.id.localizeName;
      TextView localizeName = ViewBindings.findChildViewById(rootView, id);
      if (localizeName == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root itself, cast to LinearLayout; any other root type throws ClassCastException here.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.tickIcon;
      ImageView tickIcon = ViewBindings.findChildViewById(rootView, id);
      if (tickIcon == null) {
        break missingId;
      }

      return new ItemLanguageBinding((LinearLayout) rootView, localizeName, name, parentLayout, tickIcon);
    }
    // Translates the id into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
