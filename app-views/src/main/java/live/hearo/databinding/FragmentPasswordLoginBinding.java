/*
 * Binds the password login layout to final typed fields: email and password fields, an error
 * label, a loading indicator, and close and next controls. inflate builds
 * R.layout.fragment_password_login and hands the root to bind; bind can also wrap a root inflated
 * elsewhere. Every field is resolved once at bind time and never reassigned, so the holder stays
 * valid for as long as that view tree is in use.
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
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

public final class FragmentPasswordLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The app's own loading widget from its Widgets.Animation package, found by ID aviIndicator like
   * the other children.
   */
  @NonNull
  public final AVLoadingIndicatorView aviIndicator;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final TextView errorMessageView;

  @NonNull
  public final TextView labelTextView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final EditText passwordField;

  private FragmentPasswordLoginBinding(@NonNull LinearLayout rootView,
      @NonNull AVLoadingIndicatorView aviIndicator, @NonNull ImageView closeButton,
      @NonNull EditText emailField, @NonNull TextView errorMessageView,
      @NonNull TextView labelTextView, @NonNull LinearLayout mainLayout,
      @NonNull TextView nextButton, @NonNull EditText passwordField) {
    this.rootView = rootView;
    this.aviIndicator = aviIndicator;
    this.closeButton = closeButton;
    this.emailField = emailField;
    this.errorMessageView = errorMessageView;
    this.labelTextView = labelTextView;
    this.mainLayout = mainLayout;
    this.nextButton = nextButton;
    this.passwordField = passwordField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPasswordLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers with no container; the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPasswordLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the inflated root's layout parameters here. Attaching happens below, so
    // root is always the layout root and never the parent.
    View root = inflater.inflate(R.layout.fragment_password_login, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPasswordLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out past the return. Because id was set just before that lookup, it
    // identifies which view was missing.
    missingId: {
      id = R.id.aviIndicator;
      // findChildViewById searches the views under rootView for the ID and returns null when none
      // matches; that null triggers the break.
      AVLoadingIndicatorView aviIndicator = ViewBindings.findChildViewById(rootView, id);
      if (aviIndicator == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.emailField;
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.errorMessageView;
      TextView errorMessageView = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageView == null) {
        break missingId;
      }

      id = R.id.labelTextView;
      TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      // mainLayout is the root cast to LinearLayout, so it always matches getRoot and can never be
      // reported as missing.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.nextButton;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.passwordField;
      EditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      return new FragmentPasswordLoginBinding((LinearLayout) rootView, aviIndicator, closeButton,
          emailField, errorMessageView, labelTextView, mainLayout, nextButton, passwordField);
    }
    // Turns the failing ID into its full resource name so the exception points to the exact view.
    // For example, if emailField is absent from the layout, its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
