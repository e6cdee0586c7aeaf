/*
 * Binds the dialog_suggestions_disabled layout to a root LinearLayout and two TextViews found by
 * ID. Inflating hands the new root to bind, which returns the binding when both views exist and
 * otherwise throws NullPointerException naming the first ID it could not find.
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
 * Holds the views of R.layout.dialog_suggestions_disabled that the code uses.
 */
public final class DialogSuggestionsDisabledBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot. bind's cast to LinearLayout makes any other root type fail with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView leaveButton;

  private DialogSuggestionsDisabledBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelButton, @NonNull TextView leaveButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.leaveButton = leaveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSuggestionsDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSuggestionsDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, supplies layout params only. attachToParent is applied by the
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_suggestions_disabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSuggestionsDisabledBinding bind(@NonNull View rootView) {
    int id;
    // cancelButton is checked before leaveButton, so the exception names cancelButton when both
    // are absent.
    missingId: {
      id = R.id.cancelButton;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.leaveButton;
      TextView leaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveButton == null) {
        break missingId;
      }

      return new DialogSuggestionsDisabledBinding((LinearLayout) rootView, cancelButton, leaveButton);
    }
    // Reached only after a break. It turns the numeric ID into a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
