/*
 * Binds the item_blocked_user layout, whose root is a FrameLayout rather than a LinearLayout. bind
 * finds onlineStatus, userImage and userName, then the view_background view, which it wraps in a
 * nested SwipeBackgroundDeleteBinding. It finds the view_foreground LinearLayout last. The first
 * id not found ends binding with a NullPointerException that names it.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.CircleImageView;

/**
 * Holds the views of R.layout.item_blocked_user that the code uses.
 */
public final class ItemBlockedUserBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView onlineStatus;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  /**
   * A nested binding, not a view, built by passing the view found under R.id.view_background to
   * SwipeBackgroundDeleteBinding.bind.
   */
  @NonNull
  public final SwipeBackgroundDeleteBinding viewBackground;

  @NonNull
  public final LinearLayout viewForeground;

  private ItemBlockedUserBinding(@NonNull FrameLayout rootView, @NonNull ImageView onlineStatus, @NonNull CircleImageView userImage, @NonNull TextView userName, @NonNull SwipeBackgroundDeleteBinding viewBackground, @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.onlineStatus = onlineStatus;
    this.userImage = userImage;
    this.userName = userName;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBlockedUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBlockedUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_blocked_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBlockedUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.onlineStatus;
      ImageView onlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (onlineStatus == null) {
        break missingId;
      }

      id = R.id.userImage;
      CircleImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.view_background;
      // Fetched as a plain View and handed to SwipeBackgroundDeleteBinding.bind below; this method
      // looks up none of its children directly.
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }
      // Runs before view_foreground is searched, so any exception from the nested bind propagates
      // unchanged out of this method and the message below is not built.
      SwipeBackgroundDeleteBinding binding_viewBackground = SwipeBackgroundDeleteBinding.bind(viewBackground);

      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // The root cast requires a FrameLayout top view. The other arguments are the four views and
      // the nested binding found above.
      return new ItemBlockedUserBinding((FrameLayout) rootView, onlineStatus, userImage, userName, binding_viewBackground, viewForeground);
    }
    // Example: if view_foreground is missing, the nested binding is already built but discarded,
    // and the message names view_foreground.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
