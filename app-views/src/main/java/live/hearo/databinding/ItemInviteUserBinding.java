/*
 * Wraps the invite-user row: the root LinearLayout, republished as parentLayout, and seven child
 * views ranging from the crown and lock icons to the user's status image. The two inflate
 * overloads inflate item_invite_user, attach it to the parent only on request, and pass the root
 * to bind. bind resolves the children in declaration order and either returns the filled holder or
 * throws NullPointerException naming the first one that is missing.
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
import live.hearo.Widgets.CircleImageView;

/**
 * Holds the views of R.layout.item_invite_user that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemInviteUserBinding implements ViewBinding {
  /**
   * getRoot returns this; parentLayout points to the same view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView crownIcon;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final View invitedView;

  @NonNull
  public final ImageView lockIcon;

  /**
   * Set from the root by cast, so it never triggers the missing-view path.
   */
  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userStatus;

  private ItemInviteUserBinding(@NonNull LinearLayout rootView, @NonNull ImageView crownIcon, @NonNull TextView eventName, @NonNull View invitedView, @NonNull ImageView lockIcon, @NonNull LinearLayout parentLayout, @NonNull CircleImageView userImage, @NonNull TextView userName, @NonNull ImageView userStatus) {
    this.rootView = rootView;
    this.crownIcon = crownIcon;
    this.eventName = eventName;
    this.invitedView = invitedView;
    this.lockIcon = lockIcon;
    this.parentLayout = parentLayout;
    this.userImage = userImage;
    this.userName = userName;
    this.userStatus = userStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInviteUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInviteUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params without the tree being attached; addView then attaches it
    // when requested, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_invite_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInviteUserBinding bind(@NonNull View rootView) {
    // Always the id of the latest lookup, used in the error message after a break.
    int id;
    // Lookups run crownIcon, eventName, invitedView, lockIcon, userImage, userName, userStatus.
    // The first null one breaks out, so a layout lacking both lockIcon and userName reports only
    // lockIcon.
    missingId: {
      id = R.id.crownIcon;
      ImageView crownIcon = ViewBindings.findChildViewById(rootView, id);
      if (crownIcon == null) {
        break missingId;
      }

      id = R.id.eventName;
      TextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.invitedView;
      View invitedView = ViewBindings.findChildViewById(rootView, id);
      if (invitedView == null) {
        break missingId;
      }

      id = R.id.lockIcon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      // ClassCastException here if the root is not a LinearLayout; this happens before userImage
      // is checked.
      LinearLayout parentLayout = (LinearLayout) rootView;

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

      id = R.id.userStatus;
      ImageView userStatus = ViewBindings.findChildViewById(rootView, id);
      if (userStatus == null) {
        break missingId;
      }

      return new ItemInviteUserBinding((LinearLayout) rootView, crownIcon, eventName, invitedView, lockIcon, parentLayout, userImage, userName, userStatus);
    }
    // Converts the id into its resource name so the exception identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
