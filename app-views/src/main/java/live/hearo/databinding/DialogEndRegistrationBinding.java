/*
 * Binds the dialog_end_registration layout to a root LinearLayout and two TextViews found by ID.
 * Both inflate overloads finish in bind, which returns the binding once every view is present.
 * Otherwise it throws NullPointerException with the name of the first missing ID.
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
 * Holds the views of R.layout.dialog_end_registration that the code uses.
 */
public final class DialogEndRegistrationBinding implements ViewBinding {
  /**
   * Kept from the view handed to bind and returned by getRoot. The LinearLayout cast in bind
   * rejects other root types with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView continueButton;

  @NonNull
  public final TextView endButton;

  private DialogEndRegistrationBinding(@NonNull LinearLayout rootView, @NonNull TextView continueButton, @NonNull TextView endButton) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.endButton = endButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEndRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEndRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here. Attaching is left to the step below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_end_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEndRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // continueButton is looked up before endButton, so when both are missing the error names
    // continueButton.
    missingId: {
      id = R.id.continueButton;
      TextView continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.endButton;
      TextView endButton = ViewBindings.findChildViewById(rootView, id);
      if (endButton == null) {
        break missingId;
      }

      return new DialogEndRegistrationBinding((LinearLayout) rootView, continueButton, endButton);
    }
    // id holds whichever lookup failed, and getResourceName turns it into a readable resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
