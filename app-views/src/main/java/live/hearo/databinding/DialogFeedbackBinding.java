/*
 * Binds the dialog_feedback layout to a root LinearLayout and two TextViews found by ID. Inflating
 * passes the new root to bind, which either returns the binding or throws NullPointerException
 * naming the first missing ID.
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
 * Holds the views of R.layout.dialog_feedback that the code uses.
 */
public final class DialogFeedbackBinding implements ViewBinding {
  /**
   * Set from bind's argument and returned as is by getRoot. The cast in bind makes any
   * non-LinearLayout root fail with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailButton;

  @NonNull
  public final TextView okButton;

  private DialogFeedbackBinding(@NonNull LinearLayout rootView, @NonNull TextView emailButton, @NonNull TextView okButton) {
    this.rootView = rootView;
    this.emailButton = emailButton;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only affects layout params. Attaching happens below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // emailButton is checked first, so if both buttons are absent the error names emailButton; if
    // only okButton is absent, it names okButton.
    missingId: {
      id = R.id.emailButton;
      TextView emailButton = ViewBindings.findChildViewById(rootView, id);
      if (emailButton == null) {
        break missingId;
      }

      id = R.id.okButton;
      TextView okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new DialogFeedbackBinding((LinearLayout) rootView, emailButton, okButton);
    }
    // Reached only through a break. The resource name makes the missing ID readable in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
