/*
 * Binds the event user item: a crown icon, an avatar and a name inside a LinearLayout root that is
 * also exposed as parentLayout. inflate creates the root and calls bind, which finds the children
 * in order and throws a NullPointerException naming the first missing id. Here the root is cast to
 * parentLayout only after the crown icon is found, not before every lookup.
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
 * Holds the views of R.layout.item_event_user that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemEventUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up first, so its absence is reported before any other problem with the layout.
   */
  @NonNull
  public final ImageView crownIcon;

  /**
   * The same object as rootView, taken by casting rather than by id.
   */
  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  private ItemEventUserBinding(@NonNull LinearLayout rootView, @NonNull ImageView crownIcon, @NonNull LinearLayout parentLayout, @NonNull CircleImageView userImage, @NonNull TextView userName) {
    this.rootView = rootView;
    this.crownIcon = crownIcon;
    this.parentLayout = parentLayout;
    this.userImage = userImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added to parent only when attachToParent is true, which
   * requires a non-null parent.
   */
  @NonNull
  public static ItemEventUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_event_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.crownIcon;
      ImageView crownIcon = ViewBindings.findChildViewById(rootView, id);
      if (crownIcon == null) {
        break missingId;
      }

      // Because this cast follows the crownIcon lookup, a layout that lacks crownIcon and has a
      // non-LinearLayout root throws NullPointerException, not ClassCastException.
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

      // rootView appears twice, as the root and as parentLayout.
      return new ItemEventUserBinding((LinearLayout) rootView, crownIcon, parentLayout, userImage, userName);
    }
    // Turns the id of the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
