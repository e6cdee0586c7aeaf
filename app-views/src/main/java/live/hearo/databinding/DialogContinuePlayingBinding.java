/*
 * Binds the dialog_continue_playing layout to a root LinearLayout and two TextViews looked up by
 * ID. Inflating the layout passes the new root to bind, and callers that already hold a root can
 * call bind directly. bind returns the binding once both views are found and otherwise throws
 * NullPointerException naming the missing ID.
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
 * Holds the views of R.layout.dialog_continue_playing that the code uses.
 */
public final class DialogContinuePlayingBinding implements ViewBinding {
  /**
   * bind casts the root it receives to LinearLayout, so a root of another type fails there with
   * ClassCastException rather than here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView continueButton;

  @NonNull
  public final TextView watchDescription;

  private DialogContinuePlayingBinding(@NonNull LinearLayout rootView, @NonNull TextView continueButton, @NonNull TextView watchDescription) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.watchDescription = watchDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContinuePlayingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContinuePlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater never attaches the root itself. Attaching happens below, and
    // it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_continue_playing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContinuePlayingBinding bind(@NonNull View rootView) {
    int id;
    // continueButton is checked before watchDescription, so if both are missing the error reports
    // continueButton.
    missingId: {
      id = R.id.continueButton;
      TextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.watchDescription;
      TextView watchDescription = ViewBindings.findChildViewById(rootView, id);
      if (watchDescription == null) {
        break missingId;
      }

      return new DialogContinuePlayingBinding((LinearLayout) rootView, continueButton, watchDescription);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its resource name so
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
