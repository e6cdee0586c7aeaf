/*
 * Wraps the invite-row layout. Unlike the sibling bindings, parentLayout here is a FrameLayout
 * found by id inside the tree, not the root, so the root LinearLayout is reachable only through
 * getRoot. inflate inflates item_invite and optionally attaches it, then calls bind. bind resolves
 * avatarLayout, avi, parentLayout, pinNumber, userImage and userName in order, and on the first
 * absent one throws with that id's resource name.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;
import live.hearo.Widgets.CircleImageView;

/**
 * Holds the views of R.layout.item_invite that the code uses.
 */
public final class ItemInviteBinding implements ViewBinding {
  /**
   * The outer LinearLayout, distinct from the parentLayout field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout avatarLayout;

  @NonNull
  public final AVLoadingIndicatorView avi;

  /**
   * A child FrameLayout looked up by R.id.parentLayout, not the root.
   */
  @NonNull
  public final FrameLayout parentLayout;

  @NonNull
  public final TextView pinNumber;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  private ItemInviteBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout avatarLayout, @NonNull AVLoadingIndicatorView avi, @NonNull FrameLayout parentLayout, @NonNull TextView pinNumber, @NonNull CircleImageView userImage, @NonNull TextView userName) {
    this.rootView = rootView;
    this.avatarLayout = avatarLayout;
    this.avi = avi;
    this.parentLayout = parentLayout;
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
  public static ItemInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws at addView; the parent is otherwise only used
    // for layout params during inflation.
    View root = inflater.inflate(R.layout.item_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInviteBinding bind(@NonNull View rootView) {
    // The id of the lookup in progress, reported if that lookup fails.
    int id;
    // A null result for any of the six lookups breaks to the throw. For example, a layout without
    // pinNumber fails with id equal to R.id.pinNumber, after avatarLayout, avi and parentLayout
    // were already found.
    missingId: {
      id = R.id.avatarLayout;
      FrameLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.avi;
      AVLoadingIndicatorView avi = ViewBindings.findChildViewById(rootView, id);
      if (avi == null) {
        break missingId;
      }

      id = R.id.parentLayout;
      // Because this is a lookup rather than a cast, a missing parentLayout produces the
      // missing-view exception like any other child.
      FrameLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.pinNumber;
      TextView pinNumber = ViewBindings.findChildViewById(rootView, id);
      if (pinNumber == null) {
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

      // The root cast throws ClassCastException if the layout's top element is not a LinearLayout.
      return new ItemInviteBinding((LinearLayout) rootView, avatarLayout, avi, parentLayout, pinNumber, userImage, userName);
    }
    // Turns the failing numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
