/*
 * Binds the dialog_extractor_choose_option layout to a root LinearLayout, one RecyclerView and two
 * TextViews, all found by ID. Both inflate overloads pass the inflated root to bind. bind returns
 * a binding with every field set or throws NullPointerException naming the first absent ID.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.dialog_extractor_choose_option that the code uses.
 */
public final class DialogExtractorChooseOptionBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot. bind casts the view it gets to LinearLayout, so any other root
   * type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvTitle;

  private DialogExtractorChooseOptionBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView, @NonNull TextView tvHelp, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.tvHelp = tvHelp;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExtractorChooseOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExtractorChooseOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout params. attachToParent is applied separately below, and
    // it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_extractor_choose_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExtractorChooseOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup result is cast to the variable's type on assignment. A view under this ID that
      // is not a RecyclerView therefore fails with ClassCastException, not with the missing-view
      // exception.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvHelp;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      // Last lookup. If tvHelp and tvTitle are both absent, the search already stopped at tvHelp,
      // so tvTitle is never reported.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogExtractorChooseOptionBinding((LinearLayout) rootView, recyclerView, tvHelp, tvTitle);
    }
    // getResourceName converts the numeric ID left in id into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
