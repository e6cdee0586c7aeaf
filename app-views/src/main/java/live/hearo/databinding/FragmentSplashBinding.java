/*
 * Gives typed access to the views of the fragment_splash layout, whose root is a ConstraintLayout.
 * Both inflate overloads end in bind, and bind also accepts a root inflated elsewhere. bind looks
 * up each required child by id in a fixed order and wraps the included provider-images layout in
 * its own binding. It builds the object only once every child is found, and the first absent id
 * aborts the call with an exception that names it.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

public final class FragmentSplashBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView backToLogin;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final AVLoadingIndicatorView loadingView;

  @NonNull
  public final LayoutProvidersImageBinding provideImages;

  @NonNull
  public final TextView retryView;

  private FragmentSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView backToLogin, @NonNull TextView errorTextView,
      @NonNull AVLoadingIndicatorView loadingView,
      @NonNull LayoutProvidersImageBinding provideImages, @NonNull TextView retryView) {
    this.rootView = rootView;
    this.backToLogin = backToLogin;
    this.errorTextView = errorTextView;
    this.loadingView = loadingView;
    this.provideImages = provideImages;
    this.retryView = retryView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout params without adding the
    // view. Attaching is done by hand below, so attachToParent true with a null parent fails at
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its id below.
    int id;
    missingId: {
      id = R.id.backToLogin;
      TextView backToLogin = ViewBindings.findChildViewById(rootView, id);
      if (backToLogin == null) {
        break missingId;
      }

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

      id = R.id.provideImages;
      View provideImages = ViewBindings.findChildViewById(rootView, id);
      if (provideImages == null) {
        break missingId;
      }
      // The include is found as a plain View and passed to its own layout's binding, so its inner
      // views are reached through provideImages.
      LayoutProvidersImageBinding binding_provideImages = LayoutProvidersImageBinding.bind(provideImages);

      id = R.id.retryView;
      TextView retryView = ViewBindings.findChildViewById(rootView, id);
      if (retryView == null) {
        break missingId;
      }

      // The root is cast only after every child has been found, so a root of another type fails
      // here with ClassCastException rather than with the missing-view error.
      return new FragmentSplashBinding((ConstraintLayout) rootView, backToLogin, errorTextView,
          loadingView, binding_provideImages, retryView);
    }
    // id still holds the last id tried. If only loadingView is absent, the message names
    // loadingView, and retryView is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
