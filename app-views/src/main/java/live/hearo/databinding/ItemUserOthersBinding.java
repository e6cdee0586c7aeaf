/*
 * Binds the item_user_others layout, whose ConstraintLayout root holds an avatar frame, icon
 * images, a number label, a user image and a name. inflate builds the tree and passes its root to
 * bind. bind looks up each required child in field order and throws naming the first one missing.
 * Its child ids match those bound by ItemUserOwnBinding, but here the root is a ConstraintLayout.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.CircleImageView;

public final class ItemUserOthersBinding implements ViewBinding {
  /**
   * Exposed through getRoot; mainLayout holds the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout avatarLayout;

  @NonNull
  public final ImageView crownIcon;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ImageView micOff;

  @NonNull
  public final TextView pinNumber;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  /**
   * Private, so instances exist only once bind has found every view.
   */
  private ItemUserOthersBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout avatarLayout, @NonNull ImageView crownIcon,
      @NonNull ConstraintLayout mainLayout, @NonNull ImageView micOff,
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
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserOthersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserOthersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; adding the root to it happens below, and
    // only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_user_others, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException for the first missing child, or ClassCastException if the root
   * is not a ConstraintLayout.
   */
  @NonNull
  public static ItemUserOthersBinding bind(@NonNull View rootView) {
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

      // The root stands in as mainLayout without a lookup, and id keeps R.id.crown_icon through
      // this step.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.mic_off;
      ImageView micOff = ViewBindings.findChildViewById(rootView, id);
      if (micOff == null) {
        break missingId;
      }

      // For example, if avatarLayout, crown_icon and mic_off exist but this label does not, the
      // break leaves id at R.id.pinNumber and the message names it.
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

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new ItemUserOthersBinding((ConstraintLayout) rootView, avatarLayout, crownIcon,
          mainLayout, micOff, pinNumber, userImage, userName);
    }
    // Converts the id held at the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
