/*
 * Binds the item_user_own layout, whose LinearLayout root holds an avatar frame, icon images, a
 * number label, a user image and a name. inflate builds the tree and passes its root to bind. bind
 * checks each required child in field order and throws naming the first one missing. If all are
 * found, it passes them to the private constructor.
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

public final class ItemUserOwnBinding implements ViewBinding {
  /**
   * Exposed through getRoot; mainLayout refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout avatarLayout;

  @NonNull
  public final ImageView crownIcon;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final ImageView micOff;

  @NonNull
  public final TextView pinNumber;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  /**
   * Private, so instances come only from bind, with no argument left null.
   */
  private ItemUserOwnBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout avatarLayout,
      @NonNull ImageView crownIcon, @NonNull LinearLayout mainLayout, @NonNull ImageView micOff,
      @NonNull TextView pinNumber, @NonNull CircleImageView userImage,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.avatarLayout = avatarLayout;
    this.crownIcon = crownIcon;
    this.mainLayout = mainLayout;
    this.micOff = micOff;
    this.pinNumber = pinNumber;
    this.userImage = userImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserOwnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserOwnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. When attachToParent is true, the parent must be
    // non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.item_user_own, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a LinearLayout fails with ClassCastException, but only once both preceding
   * lookups have succeeded.
   */
  @NonNull
  public static ItemUserOwnBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.avatarLayout;
      FrameLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.crown_icon;
      ImageView crownIcon = ViewBindings.findChildViewById(rootView, id);
      if (crownIcon == null) {
        break missingId;
      }

      // The root serves as mainLayout directly, so no id is recorded for it.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.mic_off;
      ImageView micOff = ViewBindings.findChildViewById(rootView, id);
      if (micOff == null) {
        break missingId;
      }

      id = R.id.pinNumber;
      TextView pinNumber = ViewBindings.findChildViewById(rootView, id);
      if (pinNumber == null) {
        break missingId;
      }

      id = R.id.user_image;
      CircleImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      // Checked last. If every other child is present and this one is not, id is R.id.user_name at
      // the break and the message names it.
      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new ItemUserOwnBinding((LinearLayout) rootView, avatarLayout, crownIcon, mainLayout,
          micOff, pinNumber, userImage, userName);
    }
    // Resolves the held id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
