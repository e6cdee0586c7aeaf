/*
 * Binds the fragment_change_password layout to a root LinearLayout, a back ImageView, a TextView
 * button and two EditTexts, all found by ID. Inflating hands the new root to bind, which also
 * accepts an existing root. bind returns a binding with every field set or throws
 * NullPointerException naming the first ID it could not find.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.fragment_change_password that the code uses.
 */
public final class FragmentChangePasswordBinding implements ViewBinding {
  /**
   * Set from the view given to bind and returned unchanged by getRoot. The cast in bind rejects
   * any root that is not a LinearLayout with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView changePasswordButton;

  @NonNull
  public final EditText currentPassword;

  @NonNull
  public final EditText newPassword;

  private FragmentChangePasswordBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull TextView changePasswordButton, @NonNull EditText currentPassword, @NonNull EditText newPassword) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.changePasswordButton = changePasswordButton;
    this.currentPassword = currentPassword;
    this.newPassword = newPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and lacks container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here. Attaching is done below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order. If currentPassword and newPassword are both missing, the search
    // stops at currentPassword and only that ID is named.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.changePasswordButton;
      TextView changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.currentPassword;
      // Each result is cast to its variable's type on assignment. A view under this ID that is not
      // an EditText fails with ClassCastException rather than being reported as missing.
      EditText currentPassword = ViewBindings.findChildViewById(rootView, id);
      if (currentPassword == null) {
        break missingId;
      }

      id = R.id.newPassword;
      EditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      return new FragmentChangePasswordBinding((LinearLayout) rootView, backButton, changePasswordButton, currentPassword, newPassword);
    }
    // id still holds the failing ID, and getResourceName turns it into a readable resource name
    // for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
