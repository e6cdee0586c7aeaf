/*
 * Binds the registered devices layout, a LinearLayout root with a back control and a RecyclerView.
 * inflate builds R.layout.fragment_registered_devices and passes its root to bind, which resolves
 * both children by ID or throws.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentRegisteredDevicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RecyclerView deviceRecyclerview;

  private FragmentRegisteredDevicesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull RecyclerView deviceRecyclerview) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.deviceRecyclerview = deviceRecyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisteredDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given: the view is returned unattached, with no parent-based layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisteredDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_registered_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisteredDevicesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Found by ID back_button; the field name differs only in letter-case style.
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // Resolved by ID device_recyclerview; as with the back control, a null result sends control
      // to the throw below.
      id = R.id.device_recyclerview;
      RecyclerView deviceRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (deviceRecyclerview == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new FragmentRegisteredDevicesBinding((LinearLayout) rootView, backButton,
          deviceRecyclerview);
    }
    // id names whichever of back_button and device_recyclerview was missing first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
