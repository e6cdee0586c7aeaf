/*
 * Gives typed access to the fragment_login layout: email and password fields, error text, forgot
 * and login controls, a back button and a loading indicator under a LinearLayout root. The inflate
 * overloads create the tree, and bind resolves eight children by id. bind throws naming the first
 * id absent, or builds a binding whose parentLayout and getRoot are the same view. Every field is
 * final and set once in the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final TextView forgotButton;

  /**
   * Typed as the app's AVLoadingIndicatorView. bind checks only that a view with this id exists,
   * not its class.
   */
  @NonNull
  public final AVLoadingIndicatorView loadingView;

  @NonNull
  public final TextView loginButton;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final EditText passwordField;

  @NonNull
  public final RelativeLayout passwordLayout;

  /**
   * Private, so a binding exists only after bind has found all eight views non-null.
   */
  private FragmentLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
      @NonNull EditText emailField, @NonNull TextView errorTextView, @NonNull TextView forgotButton,
      @NonNull AVLoadingIndicatorView loadingView, @NonNull TextView loginButton,
      @NonNull LinearLayout parentLayout, @NonNull EditText passwordField,
      @NonNull RelativeLayout passwordLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emailField = emailField;
    this.errorTextView = errorTextView;
    this.forgotButton = forgotButton;
    this.loadingView = loadingView;
    this.loginButton = loginButton;
    this.parentLayout = parentLayout;
    this.passwordField = passwordField;
    this.passwordLayout = passwordLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left false so that inflate returns the LinearLayout root itself. The parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.emailField;
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.forgotButton;
      TextView forgotButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotButton == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // findChildViewById has a generic return type. If the view with this id is not an
      // AVLoadingIndicatorView, the ClassCastException surfaces at this assignment rather than as
      // the missing-view error.
      AVLoadingIndicatorView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.loginButton;
      TextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // The root serves as parentLayout without a lookup. A root that is not a LinearLayout throws
      // ClassCastException here, after the six lookups from backButton to loginButton have passed.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.passwordField;
      EditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      RelativeLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      // The root is cast again for the rootView slot. The result is the same object as
      // parentLayout.
      return new FragmentLoginBinding((LinearLayout) rootView, backButton, emailField, errorTextView,
          forgotButton, loadingView, loginButton, parentLayout, passwordField, passwordLayout);
    }
    // Reached only through a break. Lookups follow field order, so if both emailField and
    // passwordField are missing, the message names emailField.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
