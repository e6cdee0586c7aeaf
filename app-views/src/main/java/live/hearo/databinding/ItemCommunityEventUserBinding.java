/*
 * Wraps the community event user item, a LinearLayout root holding only a CircleImageView avatar.
 * Either inflate overload builds the root and calls bind, which finds the avatar and returns a
 * binding, or throws a NullPointerException naming the id when it is missing. The avatar and root
 * are fixed at construction and never change.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.CircleImageView;

/**
 * Holds the views of R.layout.item_community_event_user that the code uses.
 */
public final class ItemCommunityEventUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A widget from this app's own Widgets package, found by the userImage id.
   */
  @NonNull
  public final CircleImageView userImage;

  private ItemCommunityEventUserBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView userImage) {
    this.rootView = rootView;
    this.userImage = userImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommunityEventUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the caller chooses whether addView runs; parent still gives
   * layout parameters.
   */
  @NonNull
  public static ItemCommunityEventUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_community_event_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommunityEventUserBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup so the error code after the block can name it.
    missingId: {
      id = R.id.userImage;
      CircleImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new ItemCommunityEventUserBinding((LinearLayout) rootView, userImage);
    }
    // Only reached when userImage is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
