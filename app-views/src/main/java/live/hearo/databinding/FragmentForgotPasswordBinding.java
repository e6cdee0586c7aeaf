/*
 * Gives typed access to the children of the forgot-password layout, whose root is a LinearLayout.
 * inflate creates the tree and hands it to bind. bind looks up the eight required children in a
 * fixed order and either returns the binding or throws naming the first missing id. mainLayout is
 * the root itself, so it and getRoot return the same object.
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

public final class FragmentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView changePasswordButton;

  @NonNull
  public final EditText code;

  @NonNull
  public final TextView descTextview;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final EditText newPassword;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final EditText userName;

  @NonNull
  public final LinearLayout verificationLayout;

  /**
   * Private constructor; bind is the only path to it, and it passes only references already found
   * or taken from the root.
   */
  private FragmentForgotPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView changePasswordButton, @NonNull EditText code,
      @NonNull TextView descTextview, @NonNull LinearLayout mainLayout,
      @NonNull EditText newPassword, @NonNull TextView nextButton, @NonNull EditText userName,
      @NonNull LinearLayout verificationLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.changePasswordButton = changePasswordButton;
    this.code = code;
    this.descTextview = descTextview;
    this.mainLayout = mainLayout;
    this.newPassword = newPassword;
    this.nextButton = nextButton;
    this.userName = userName;
    this.verificationLayout = verificationLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout's own root even when attachToParent is
    // true. Attaching then happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the exception below.
    int id;
    // Every step writes id before its lookup. For example, if new_password is absent, the four
    // earlier lookups succeed, the break after its lookup leaves id equal to R.id.new_password,
    // and that name appears in the exception.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.change_password_button;
      TextView changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.code;
      EditText code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.desc_textview;
      TextView descTextview = ViewBindings.findChildViewById(rootView, id);
      if (descTextview == null) {
        break missingId;
      }

      // Taken from the root instead of searched for, so id is untouched and no null check is
      // needed; the cast requires the root to be a LinearLayout.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.new_password;
      EditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.user_name;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.verification_layout;
      LinearLayout verificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (verificationLayout == null) {
        break missingId;
      }

      // Only reached when every lookup succeeded; mainLayout and the first argument are the same
      // view.
      return new FragmentForgotPasswordBinding((LinearLayout) rootView, backButton,
          changePasswordButton, code, descTextview, mainLayout, newPassword, nextButton, userName,
          verificationLayout);
    }
    // Resolves the id left by the failed step to a resource name, so the message identifies the
    // missing view rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
