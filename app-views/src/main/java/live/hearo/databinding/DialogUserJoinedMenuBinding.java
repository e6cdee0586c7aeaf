/*
 * Binds dialog_user_joined_menu: a LinearLayout root, also exposed as parentLayout, with a
 * CircleImageView and seven TextViews. The TextViews have the ids ban_button, block, friendButton,
 * kickButton, muteButton, report and user_name. bind looks up the eight children in field order
 * and stops at the first missing one; only its id goes into the thrown message. The inflate
 * overloads only produce the root for bind.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.CircleImageView;

/** An immutable representation of a type safe binding to the view dialog_user_joined_menu.xml. */
@SuppressWarnings("unused")
public final class DialogUserJoinedMenuBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull
    public final TextView banButton;

  @NonNull
    public final TextView block;

  @NonNull
    public final TextView friendButton;

  @NonNull
    public final TextView kickButton;

  @NonNull
    public final TextView muteButton;

  /**
   * Same object as rootView, since the root view carries this id.
   */
  @NonNull
    public final LinearLayout parentLayout;

  @NonNull
    public final TextView report;

  /**
   * Typed as the app's own CircleImageView, so the view with id user_image must be of that class
   * or the lookup's assignment throws ClassCastException.
   */
  @NonNull
    public final CircleImageView userImage;

  @NonNull
    public final TextView userName;

  private DialogUserJoinedMenuBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView banButton,
      @NonNull TextView block,
      @NonNull TextView friendButton,
      @NonNull TextView kickButton,
      @NonNull TextView muteButton,
      @NonNull LinearLayout parentLayout,
      @NonNull TextView report,
      @NonNull CircleImageView userImage,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.banButton = banButton;
    this.block = block;
    this.friendButton = friendButton;
    this.kickButton = kickButton;
    this.muteButton = muteButton;
    this.parentLayout = parentLayout;
    this.report = report;
    this.userImage = userImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserJoinedMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserJoinedMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for the root's layout params. addView below does the attaching, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_user_joined_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserJoinedMenuBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
        id = R.id.ban_button;
      TextView banButton = ViewBindings.findChildViewById(rootView, id);
      if (banButton == null) {
        break missingId;
      }

        id = R.id.block;
      TextView block = ViewBindings.findChildViewById(rootView, id);
      if (block == null) {
        break missingId;
      }

        id = R.id.friendButton;
      TextView friendButton = ViewBindings.findChildViewById(rootView, id);
      if (friendButton == null) {
        break missingId;
      }

        id = R.id.kickButton;
      TextView kickButton = ViewBindings.findChildViewById(rootView, id);
      if (kickButton == null) {
        break missingId;
      }

        id = R.id.muteButton;
      TextView muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      // Taken from the root by cast with no null check, between the mute and report lookups. Its
      // place in the sequence does not affect which id is reported.
      LinearLayout parentLayout = (LinearLayout) rootView;

        id = R.id.report;
      TextView report = ViewBindings.findChildViewById(rootView, id);
      if (report == null) {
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

      // All eight lookups passed; the root is cast once more for the private root field.
      return new DialogUserJoinedMenuBinding((LinearLayout) rootView, banButton, block,
          friendButton, kickButton, muteButton, parentLayout, report, userImage, userName);
    }
    // Example: with report and user_name both missing, the search stops at report. id is then
    // R.id.report, and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
