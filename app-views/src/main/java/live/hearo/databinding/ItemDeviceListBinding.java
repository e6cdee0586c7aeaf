/*
 * Binds the device list item, whose FrameLayout root holds a LinearLayout foreground with the
 * device name, platform and an enable label. bind finds four children in a fixed order and throws
 * a NullPointerException naming the first missing id; otherwise the root and the views are fixed
 * in final fields. Unlike the chat items, getRoot returns a FrameLayout, so callers get that type
 * without a cast.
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

/**
 * Holds the views of R.layout.item_device_list that the code uses.
 */
public final class ItemDeviceListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView enableView;

  @NonNull
  public final TextView platform;

  /**
   * Found under the id view_foreground, whose name differs from this field's name.
   */
  @NonNull
  public final LinearLayout viewForeground;

  private ItemDeviceListBinding(@NonNull FrameLayout rootView, @NonNull TextView deviceName, @NonNull TextView enableView, @NonNull TextView platform, @NonNull LinearLayout viewForeground) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.enableView = enableView;
    this.platform = platform;
    this.viewForeground = viewForeground;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent gives layout parameters to the new root; it is added to parent only when attachToParent
   * is true.
   */
  @NonNull
  public static ItemDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break reports the exact view that was not found.
    missingId: {
      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.enableView;
      TextView enableView = ViewBindings.findChildViewById(rootView, id);
      if (enableView == null) {
        break missingId;
      }

      id = R.id.platform;
      TextView platform = ViewBindings.findChildViewById(rootView, id);
      if (platform == null) {
        break missingId;
      }

      // A missing foreground layout makes the message end with id/view_foreground, the layout's id
      // rather than the field name.
      id = R.id.view_foreground;
      LinearLayout viewForeground = ViewBindings.findChildViewById(rootView, id);
      if (viewForeground == null) {
        break missingId;
      }

      // The cast to FrameLayout throws ClassCastException if the layout's root is of another type.
      return new ItemDeviceListBinding((FrameLayout) rootView, deviceName, enableView, platform, viewForeground);
    }
    // Reached only after a break out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
