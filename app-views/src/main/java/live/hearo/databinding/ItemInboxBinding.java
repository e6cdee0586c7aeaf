/*
 * Wraps the inbox-row layout, holding the root LinearLayout (also exposed as parentLayout) and
 * five child views. Both inflate forms end in bind. The three-argument form inflates item_inbox
 * against the given parent without attaching, then calls addView itself when attachToParent is
 * true. bind checks invitedView, reqTypeLabel, userImage, userName and userStatus in that order
 * and throws NullPointerException naming the first one it cannot find.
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
 * Holds the views of R.layout.item_inbox that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemInboxBinding implements ViewBinding {
  /**
   * Returned by getRoot and shared with parentLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View invitedView;

  /**
   * Alias of the root: bind casts rootView instead of searching by id.
   */
  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final TextView reqTypeLabel;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userStatus;

  private ItemInboxBinding(@NonNull LinearLayout rootView, @NonNull View invitedView, @NonNull LinearLayout parentLayout, @NonNull TextView reqTypeLabel, @NonNull CircleImageView userImage, @NonNull TextView userName, @NonNull ImageView userStatus) {
    this.rootView = rootView;
    this.invitedView = invitedView;
    this.parentLayout = parentLayout;
    this.reqTypeLabel = reqTypeLabel;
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
  public static ItemInboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards gives the same tree as attaching
    // directly; parent must be non-null when attachToParent is true, since addView is called on
    // it.
    View root = inflater.inflate(R.layout.item_inbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInboxBinding bind(@NonNull View rootView) {
    // Holds the most recent lookup id, which is what the error message reports.
    int id;
    // Each failed lookup leaves this block early with id still set, so only a full set of five
    // children reaches the constructor.
    missingId: {
      id = R.id.invitedView;
      View invitedView = ViewBindings.findChildViewById(rootView, id);
      if (invitedView == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout makes this cast throw ClassCastException.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.reqTypeLabel;
      TextView reqTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (reqTypeLabel == null) {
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

      id = R.id.userStatus;
      ImageView userStatus = ViewBindings.findChildViewById(rootView, id);
      if (userStatus == null) {
        break missingId;
      }

      return new ItemInboxBinding((LinearLayout) rootView, invitedView, parentLayout, reqTypeLabel, userImage, userName, userStatus);
    }
    // Maps the id to its resource name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
