/*
 * Binds the dialog_event_menu layout to a root LinearLayout and two TextViews found by ID.
 * Inflating hands the new root to bind, which returns a binding with both views set, or throws
 * NullPointerException naming the first ID it cannot find.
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
 * Holds the views of R.layout.dialog_event_menu that the code uses.
 */
public final class DialogEventMenuBinding implements ViewBinding {
  /**
   * getRoot returns this same view. bind casts its argument to LinearLayout, so a different root
   * type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView block;

  @NonNull
  public final TextView report;

  private DialogEventMenuBinding(@NonNull LinearLayout rootView, @NonNull TextView block, @NonNull TextView report) {
    this.rootView = rootView;
    this.block = block;
    this.report = report;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEventMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEventMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attaching to the addView below. That call needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_event_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEventMenuBinding bind(@NonNull View rootView) {
    int id;
    // block is checked before report, so with both missing the exception names block.
    missingId: {
      id = R.id.block;
      TextView block = ViewBindings.findChildViewById(rootView, id);
      if (block == null) {
        break missingId;
      }

      id = R.id.report;
      TextView report = ViewBindings.findChildViewById(rootView, id);
      if (report == null) {
        break missingId;
      }

      return new DialogEventMenuBinding((LinearLayout) rootView, block, report);
    }
    // Converts the failing numeric ID to its resource name so the message can be read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
