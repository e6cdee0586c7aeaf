/*
 * Binds the fragment_web_login layout, exposing a close button, a title text view, the app's
 * AdvancedWebView and an AVLoadingIndicatorView as final fields. Either inflate overload builds
 * the tree and calls bind. bind finds closeButton, loadingIndicator, titleView and webView in that
 * order and throws NullPointerException naming the first that is missing.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.AdvancedWebView;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

/**
 * Holds the views of R.layout.fragment_web_login that the code uses.
 */
public final class FragmentWebLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  /**
   * Declared with the indicator class from the app's widget package, so the view under this id
   * must be of that class for the assignment in bind to succeed.
   */
  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final AdvancedWebView webView;

  private FragmentWebLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton, @NonNull AVLoadingIndicatorView loadingIndicator, @NonNull TextView titleView, @NonNull AdvancedWebView webView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.loadingIndicator = loadingIndicator;
    this.titleView = titleView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.fragment_web_login, parent, false);
    // parent must be non-null on this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebLoginBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks here and leaves id naming that view.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.webView;
      AdvancedWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentWebLoginBinding((LinearLayout) rootView, closeButton, loadingIndicator, titleView, webView);
    }
    // Example: a layout with everything but webView passes three lookups, leaving id at
    // R.id.webView, and the message reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
