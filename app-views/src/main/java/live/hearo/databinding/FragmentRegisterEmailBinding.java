/*
 * Holds typed references to the email registration layout: email, verification code and new
 * password fields, a news switch and its container, a verification container, and back, next and
 * change-password controls. Both inflate methods build R.layout.fragment_register_email and call
 * bind. bind looks up all ten children and returns one immutable holder, or throws naming the
 * first missing ID. mainLayout and getRoot refer to the same LinearLayout, so either one reaches
 * the whole tree.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentRegisterEmailBinding implements ViewBinding {
  /**
   * Same object as mainLayout; kept private and exposed through getRoot as the ViewBinding
   * interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView changePasswordButton;

  @NonNull
  public final EditText codeField;

  @NonNull
  public final TextView descTextview;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final EditText newPasswordField;

  /**
   * newsLayout and newsSwitch are looked up separately by their own IDs; neither is derived from
   * the other.
   */
  @NonNull
  public final RelativeLayout newsLayout;

  @NonNull
  public final SwitchCompat newsSwitch;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final LinearLayout verificationLayout;

  private FragmentRegisterEmailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView changePasswordButton,
      @NonNull EditText codeField, @NonNull TextView descTextview, @NonNull EditText emailField,
      @NonNull LinearLayout mainLayout, @NonNull EditText newPasswordField,
      @NonNull RelativeLayout newsLayout, @NonNull SwitchCompat newsSwitch,
      @NonNull TextView nextButton, @NonNull LinearLayout verificationLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.changePasswordButton = changePasswordButton;
    this.codeField = codeField;
    this.descTextview = descTextview;
    this.emailField = emailField;
    this.mainLayout = mainLayout;
    this.newPasswordField = newPasswordField;
    this.newsLayout = newsLayout;
    this.newsSwitch = newsSwitch;
    this.nextButton = nextButton;
    this.verificationLayout = verificationLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached view; layout parameters declared on the root are not resolved against
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater pick parent-compatible layout
    // parameters while still returning the layout root itself.
    View root = inflater.inflate(R.layout.fragment_register_email, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterEmailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ID is written to id before each lookup, so on a break id holds exactly the one that was
    // not found.
    missingId: {
      // Several IDs in this layout use underscores, such as back_button, change_password_button
      // and desc_textview, while the fields use camel case.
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

      id = R.id.codeField;
      EditText codeField = ViewBindings.findChildViewById(rootView, id);
      if (codeField == null) {
        break missingId;
      }

      id = R.id.desc_textview;
      TextView descTextview = ViewBindings.findChildViewById(rootView, id);
      if (descTextview == null) {
        break missingId;
      }

      id = R.id.emailField;
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      // There is no lookup for mainLayout because it is the root itself. id still holds
      // emailField's ID at this point, which has no effect because the next lookup resets it
      // before any break.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.newPasswordField;
      EditText newPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordField == null) {
        break missingId;
      }

      id = R.id.newsLayout;
      RelativeLayout newsLayout = ViewBindings.findChildViewById(rootView, id);
      if (newsLayout == null) {
        break missingId;
      }

      id = R.id.newsSwitch;
      SwitchCompat newsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (newsSwitch == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.verification_layout;
      LinearLayout verificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (verificationLayout == null) {
        break missingId;
      }

      return new FragmentRegisterEmailBinding((LinearLayout) rootView, backButton,
          changePasswordButton, codeField, descTextview, emailField, mainLayout, newPasswordField,
          newsLayout, newsSwitch, nextButton, verificationLayout);
    }
    // For example, a layout that lacks codeField but has back_button and change_password_button
    // breaks at the third lookup, so codeField's resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
