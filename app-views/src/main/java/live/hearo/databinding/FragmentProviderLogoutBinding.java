/*
 * Gives typed access to the provider logout layout: a back control, a container, a logout button
 * and two labels. inflate creates R.layout.fragment_provider_logout and delegates to bind. bind
 * resolves the five child views and fails fast if any is absent. No field here aliases the root,
 * so getRoot is the only handle on it.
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

public final class FragmentProviderLogoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given root to LinearLayout only after all lookups succeed,
   * so a root of another type causes ClassCastException at that point.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout logOutLayout;

  @NonNull
  public final TextView logoutButton;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView titleView;

  private FragmentProviderLogoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull LinearLayout logOutLayout,
      @NonNull TextView logoutButton, @NonNull TextView nameLabel, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.logOutLayout = logOutLayout;
    this.logoutButton = logoutButton;
    this.nameLabel = nameLabel;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProviderLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProviderLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the returned view as the layout root, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.fragment_provider_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProviderLogoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The back control is looked up by ID back_button, while the field is named backButton.
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // logOutLayout is a child found by its own ID, separate from the root.
      id = R.id.logOutLayout;
      LinearLayout logOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (logOutLayout == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      TextView logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new FragmentProviderLogoutBinding((LinearLayout) rootView, backButton, logOutLayout,
          logoutButton, nameLabel, titleView);
    }
    // Lookups run in field order, so the first absent ID in that order is the one named in the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
