/*
 * Wraps the fragment_signup layout, exposing the name field, buttons, error text, loading view and
 * touch overlay as typed fields, plus a nested binding for an included providers-image layout. The
 * inflate methods end in bind, which finds every child in a fixed order. bind builds the nested
 * binding as soon as the included root is found, so a failure inside it surfaces before the later
 * lookups. An instance is only created once every lookup has succeeded.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

public final class FragmentSignupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final AVLoadingIndicatorView loadingView;

  @NonNull
  public final TextView loginButton;

  @NonNull
  public final LinearLayout lvSignUp;

  @NonNull
  public final EditText name;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final ConstraintLayout parentLayout;

  /**
   * This holds a nested binding rather than a view, so callers reach the included layout's views
   * through this object.
   */
  @NonNull
  public final LayoutProvidersImageBinding provideImages;

  @NonNull
  public final RelativeLayout signUpLayout;

  @NonNull
  public final TextView termsLayout;

  /**
   * Typed as plain View, so the lookup accepts a view of any class with this id.
   */
  @NonNull
  public final View touchView;

  /**
   * Private, so bind is the only way to build an instance. The root and parentLayout arrive as the
   * same ConstraintLayout object.
   */
  private FragmentSignupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView errorTextView, @NonNull AVLoadingIndicatorView loadingView,
      @NonNull TextView loginButton, @NonNull LinearLayout lvSignUp, @NonNull EditText name,
      @NonNull TextView nextButton, @NonNull ConstraintLayout parentLayout,
      @NonNull LayoutProvidersImageBinding provideImages, @NonNull RelativeLayout signUpLayout,
      @NonNull TextView termsLayout, @NonNull View touchView) {
    this.rootView = rootView;
    this.errorTextView = errorTextView;
    this.loadingView = loadingView;
    this.loginButton = loginButton;
    this.lvSignUp = lvSignUp;
    this.name = name;
    this.nextButton = nextButton;
    this.parentLayout = parentLayout;
    this.provideImages = provideImages;
    this.signUpLayout = signUpLayout;
    this.termsLayout = termsLayout;
    this.touchView = touchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation. When attachToParent is true,
    // parent must be non-null because addView is called on it before bind runs.
    View root = inflater.inflate(R.layout.fragment_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records its id before searching, so a break leaves id naming the first missing
    // view. For example, if name is missing, id holds R.id.name and lookups from next_button on
    // never run.
    missingId: {
      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      AVLoadingIndicatorView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.loginButton;
      TextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.lvSignUp;
      LinearLayout lvSignUp = ViewBindings.findChildViewById(rootView, id);
      if (lvSignUp == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // parentLayout is the root itself, not a child. If the root is not a ConstraintLayout, this
      // cast throws ClassCastException before provideImages is looked up.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.provideImages;
      View provideImages = ViewBindings.findChildViewById(rootView, id);
      if (provideImages == null) {
        break missingId;
      }
      // This runs before signUpLayout, termsLayout and touchView are checked. Anything
      // LayoutProvidersImageBinding.bind throws passes out of this method unchanged, and the
      // missing-view message below is not built.
      LayoutProvidersImageBinding binding_provideImages = LayoutProvidersImageBinding.bind(provideImages);

      id = R.id.signUpLayout;
      RelativeLayout signUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (signUpLayout == null) {
        break missingId;
      }

      id = R.id.termsLayout;
      TextView termsLayout = ViewBindings.findChildViewById(rootView, id);
      if (termsLayout == null) {
        break missingId;
      }

      id = R.id.touchView;
      View touchView = ViewBindings.findChildViewById(rootView, id);
      if (touchView == null) {
        break missingId;
      }

      // The argument order must match the constructor. The nested binding is passed where the
      // provideImages field expects it, and the cast root goes in twice, as root and as
      // parentLayout.
      return new FragmentSignupBinding((ConstraintLayout) rootView, errorTextView, loadingView,
          loginButton, lvSignUp, name, nextButton, parentLayout, binding_provideImages, signUpLayout,
          termsLayout, touchView);
    }
    // Reached only through a break, so id holds the lookup that returned null. getResourceName
    // gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
