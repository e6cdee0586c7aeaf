/*
 * Binds the item_recent_video layout, a FrameLayout holding a background view and a foreground
 * row, along with text and image children. bind looks up each required child under the root in
 * order and throws naming the first id it cannot find. The background is wrapped in its own
 * SwipeBackgroundDeleteBinding rather than exposed as a plain view. That nested binding is created
 * during this bind, before the foreground lookup.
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
import live.hearo.Widgets.RoundedImageView;

public final class ItemRecentVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout parentLayout;

  @NonNull
  public final TextView videoChannel;

  @NonNull
  public final RoundedImageView videoImage;

  @NonNull
  public final TextView videoName;

  /**
   * Nested binding for the view_background subtree; its children are reached through this object,
   * not through fields here.
   */
  @NonNull
  public final SwipeBackgroundDeleteBinding viewBackground;

  @NonNull
  public final LinearLayout viewForeground;

  private ItemRecentVideoBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout parentLayout, @NonNull TextView videoChannel,
      @NonNull RoundedImageView videoImage, @NonNull TextView videoName,
      @NonNull SwipeBackgroundDeleteBinding viewBackground,
      @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.parentLayout = parentLayout;
    this.videoChannel = videoChannel;
    this.videoImage = videoImage;
    this.videoName = videoName;
    this.viewBackground = viewBackground;
    this.viewForeground = viewForeground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent may be null; with true it must not be, since addView is
    // called on it.
    View root = inflater.inflate(R.layout.item_recent_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecentVideoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The root is used directly as parentLayout, with no lookup and no id recorded.
      FrameLayout parentLayout = (FrameLayout) rootView;

      id = R.id.videoChannel;
      TextView videoChannel = ViewBindings.findChildViewById(rootView, id);
      if (videoChannel == null) {
        break missingId;
      }

      id = R.id.videoImage;
      RoundedImageView videoImage = ViewBindings.findChildViewById(rootView, id);
      if (videoImage == null) {
        break missingId;
      }

      id = R.id.videoName;
      TextView videoName = ViewBindings.findChildViewById(rootView, id);
      if (videoName == null) {
        break missingId;
      }

      id = R.id.view_background;
      // Found as a plain View because only its presence is checked here. Its typed children come
      // from the nested bind call on the next step.
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }
      // Runs before view_foreground is looked up, so it is done even when the later lookup then
      // fails and throws.
      SwipeBackgroundDeleteBinding binding_viewBackground = SwipeBackgroundDeleteBinding.bind(viewBackground);

      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      return new ItemRecentVideoBinding((FrameLayout) rootView, parentLayout, videoChannel,
          videoImage, videoName, binding_viewBackground, viewForeground);
    }
    // For example, if only view_foreground is absent, id holds R.id.view_foreground here and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
