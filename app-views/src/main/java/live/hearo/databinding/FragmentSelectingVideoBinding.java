/*
 * Wraps the fragment_selecting_video layout so callers get the back button, loading indicator and
 * web view as typed final fields instead of doing their own lookups. Both inflate methods end in
 * bind, and callers can also pass an existing root to bind directly. bind resolves each child by
 * id, builds the binding, and throws if any required view is absent.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.AdvancedWebView;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

public final class FragmentSelectingVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final AdvancedWebView webView;

  private FragmentSelectingVideoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull AVLoadingIndicatorView loadingIndicator,
      @NonNull LinearLayout mainLayout, @NonNull AdvancedWebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.loadingIndicator = loadingIndicator;
    this.mainLayout = mainLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectingVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectingVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only so the root gets layout parameters from it.
    // Attaching happens by hand afterwards, so attachToParent true needs a non-null parent because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_selecting_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectingVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching. When a break leaves the block, id names the
    // first view not found, checked in the order back_button, loadingIndicator, webView.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // mainLayout is the root itself and is not a child lookup, so it never sets id. If the root
      // is not a LinearLayout, this cast throws ClassCastException instead of the missing-view
      // exception.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.webView;
      AdvancedWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentSelectingVideoBinding((LinearLayout) rootView, backButton, loadingIndicator,
          mainLayout, webView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
