/*
 * Binds the dialog_report_image_picker layout to a root LinearLayout and two TextViews found by
 * ID. Both inflate overloads end in bind, which returns a fully set binding or throws
 * NullPointerException with the name of the first absent ID.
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
 * Holds the views of R.layout.dialog_report_image_picker that the code uses.
 */
public final class DialogReportImagePickerBinding implements ViewBinding {
  /**
   * getRoot returns this view. bind casts the incoming root to LinearLayout, so another root type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pickButton;

  @NonNull
  public final TextView skipButton;

  private DialogReportImagePickerBinding(@NonNull LinearLayout rootView, @NonNull TextView pickButton, @NonNull TextView skipButton) {
    this.rootView = rootView;
    this.pickButton = pickButton;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReportImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportImagePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. The addView below does it and needs a
    // non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_report_image_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportImagePickerBinding bind(@NonNull View rootView) {
    int id;
    // pickButton is looked up before skipButton. If both are missing, id stays at pickButton and
    // only that ID is reported.
    missingId: {
      id = R.id.pickButton;
      TextView pickButton = ViewBindings.findChildViewById(rootView, id);
      if (pickButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      return new DialogReportImagePickerBinding((LinearLayout) rootView, pickButton, skipButton);
    }
    // getResourceName turns the failing numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
