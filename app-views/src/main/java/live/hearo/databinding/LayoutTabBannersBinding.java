/*
 * Binds a banner layout whose root is a RelativeLayout, exposing two ImageViews, two TextViews and
 * two nested RelativeLayouts as typed final fields. The inflate overloads inflate the layout and
 * hand its root to bind. Bind looks up the six children by id in declaration order and stops at
 * the first one missing. It then builds the instance around the root, which getRoot later returns
 * unchanged.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class LayoutTabBannersBinding implements ViewBinding {
  /**
   * Kept exactly as passed to bind; the cast there requires it to be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeRegisterButton;

  @NonNull
  public final TextView registerButton;

  @NonNull
  public final RelativeLayout registerLayout;

  @NonNull
  public final TextView remoteBanner;

  @NonNull
  public final ImageView remoteBannerCloseButton;

  @NonNull
  public final RelativeLayout remoteBannerLyt;

  private LayoutTabBannersBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView closeRegisterButton, @NonNull TextView registerButton,
      @NonNull RelativeLayout registerLayout, @NonNull TextView remoteBanner,
      @NonNull ImageView remoteBannerCloseButton, @NonNull RelativeLayout remoteBannerLyt) {
    this.rootView = rootView;
    this.closeRegisterButton = closeRegisterButton;
    this.registerButton = registerButton;
    this.registerLayout = registerLayout;
    this.remoteBanner = remoteBanner;
    this.remoteBannerCloseButton = remoteBannerCloseButton;
    this.remoteBannerLyt = remoteBannerLyt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTabBannersBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent and without attaching, leaving the caller to place
    // the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTabBannersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so inflate returns the layout root itself rather than the
    // parent; when attachToParent is true, parent must be non-null before addView.
    View root = inflater.inflate(R.layout.layout_tab_banners, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTabBannersBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the error after the labeled block reports the
    // first missing child, not the last one.
    int id;
    missingId: {
      id = R.id.closeRegisterButton;
      ImageView closeRegisterButton = ViewBindings.findChildViewById(rootView, id);
      if (closeRegisterButton == null) {
        break missingId;
      }

      id = R.id.registerButton;
      TextView registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.registerLayout;
      // Lookups are typed by their assignment target, so a child that has this id but is not a
      // RelativeLayout throws ClassCastException here instead of being reported as missing.
      RelativeLayout registerLayout = ViewBindings.findChildViewById(rootView, id);
      if (registerLayout == null) {
        break missingId;
      }

      id = R.id.remoteBanner;
      TextView remoteBanner = ViewBindings.findChildViewById(rootView, id);
      if (remoteBanner == null) {
        break missingId;
      }

      id = R.id.remoteBannerCloseButton;
      ImageView remoteBannerCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (remoteBannerCloseButton == null) {
        break missingId;
      }

      id = R.id.remoteBannerLyt;
      RelativeLayout remoteBannerLyt = ViewBindings.findChildViewById(rootView, id);
      if (remoteBannerLyt == null) {
        break missingId;
      }

      // Reached only after all six children are found; the fields then point at live views inside
      // the inflated hierarchy.
      return new LayoutTabBannersBinding((RelativeLayout) rootView, closeRegisterButton,
          registerButton, registerLayout, remoteBanner, remoteBannerCloseButton, remoteBannerLyt);
    }
    // If, say, only remoteBannerLyt is absent, five lookups succeed and id ends at
    // R.id.remoteBannerLyt, which getResourceName turns into a package:id/remoteBannerLyt style
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
