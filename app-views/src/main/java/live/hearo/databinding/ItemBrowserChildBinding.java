/*
 * Binds the item_browser_child layout: a CircleImageView found by id, and the root LinearLayout,
 * which is exposed twice, through getRoot and through the public parentLayout field. bind needs
 * only one lookup, so it either returns a binding or throws NullPointerException naming
 * circleEventImage.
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
 * Holds the views of R.layout.item_browser_child that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemBrowserChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView circleEventImage;

  /**
   * Same object as rootView, kept as a public field so callers can use the root under this name.
   */
  @NonNull
  public final LinearLayout parentLayout;

  private ItemBrowserChildBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView circleEventImage, @NonNull LinearLayout parentLayout) {
    this.rootView = rootView;
    this.circleEventImage = circleEventImage;
    this.parentLayout = parentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrowserChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrowserChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_browser_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrowserChildBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.circleEventImage;
      CircleImageView circleEventImage = ViewBindings.findChildViewById(rootView, id);
      if (circleEventImage == null) {
        break missingId;
      }

      // No lookup for this field: it is the root cast to LinearLayout, so it cannot be missing and
      // id is not reassigned.
      LinearLayout parentLayout = (LinearLayout) rootView;

      return new ItemBrowserChildBinding((LinearLayout) rootView, circleEventImage, parentLayout);
    }
    // Only circleEventImage can fail, so that is the only name this message can carry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
