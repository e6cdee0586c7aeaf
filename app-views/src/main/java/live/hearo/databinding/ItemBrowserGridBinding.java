/*
 * Binds the item_browser_grid layout, exposing an ImageView, a tag TextView and the root
 * LinearLayout, both through getRoot and as the public parentLayout field. bind searches for
 * eventImage, takes parentLayout from the root without searching, then searches for tagView. It
 * throws NullPointerException for the first of the two ids not found.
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

/**
 * Holds the views of R.layout.item_browser_grid that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemBrowserGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView eventImage;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final TextView tagView;

  private ItemBrowserGridBinding(@NonNull LinearLayout rootView, @NonNull ImageView eventImage, @NonNull LinearLayout parentLayout, @NonNull TextView tagView) {
    this.rootView = rootView;
    this.eventImage = eventImage;
    this.parentLayout = parentLayout;
    this.tagView = tagView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrowserGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrowserGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_browser_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrowserGridBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.eventImage;
      ImageView eventImage = ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      // The root cast to LinearLayout. There is no lookup, so this step never breaks and id keeps
      // R.id.eventImage until the next assignment.
      LinearLayout parentLayout = (LinearLayout) rootView;

      // id must be reassigned here, or a missing tagView would be reported under eventImage's
      // name.
      id = R.id.tagView;
      TextView tagView = ViewBindings.findChildViewById(rootView, id);
      if (tagView == null) {
        break missingId;
      }

      return new ItemBrowserGridBinding((LinearLayout) rootView, eventImage, parentLayout, tagView);
    }
    // Example: a layout with eventImage but no tagView reaches this line with id equal to
    // R.id.tagView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
