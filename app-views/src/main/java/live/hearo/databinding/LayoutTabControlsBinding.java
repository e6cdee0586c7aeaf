/*
 * Binds a tab-control layout to nine typed views: six ImageViews, a TextView, a RelativeLayout and
 * a LinearLayout, all under a RelativeLayout root. Inflating goes through the three-argument
 * inflate, which always ends in bind. Bind resolves the nine ids one after another and either
 * builds the instance or throws naming the first missing id. The fields are final and set only by
 * the private constructor, so a binding always holds either every view or is never created.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class LayoutTabControlsBinding implements ViewBinding {
  /**
   * Root passed to bind and returned by getRoot; must be a RelativeLayout or bind's cast fails.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView inboxButton;

  @NonNull
  public final RelativeLayout inviteCountButton;

  @NonNull
  public final TextView inviteCountText;

  @NonNull
  public final ImageView invitePlusButton;

  /**
   * Typed as LinearLayout, so the XML element with this id must be a LinearLayout or one of its
   * subclasses.
   */
  @NonNull
  public final LinearLayout lvTabControl;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final ImageView settingsButton;

  @NonNull
  public final ImageView volumeIcon;

  private LayoutTabControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView closeButton, @NonNull ImageView inboxButton,
      @NonNull RelativeLayout inviteCountButton, @NonNull TextView inviteCountText,
      @NonNull ImageView invitePlusButton, @NonNull LinearLayout lvTabControl,
      @NonNull ImageView playButton, @NonNull ImageView settingsButton,
      @NonNull ImageView volumeIcon) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.inboxButton = inboxButton;
    this.inviteCountButton = inviteCountButton;
    this.inviteCountText = inviteCountText;
    this.invitePlusButton = invitePlusButton;
    this.lvTabControl = lvTabControl;
    this.playButton = playButton;
    this.settingsButton = settingsButton;
    this.volumeIcon = volumeIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTabControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTabControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root itself, which bind needs; attaching afterwards
    // through addView requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_tab_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTabControlsBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that after a break it identifies the view that was not found.
    int id;
    missingId: {
      id = R.id.closeButton;
      // Each lookup searches beneath the root; the first null ends the labeled block early and
      // skips every later lookup.
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.inboxButton;
      ImageView inboxButton = ViewBindings.findChildViewById(rootView, id);
      if (inboxButton == null) {
        break missingId;
      }

      id = R.id.inviteCountButton;
      RelativeLayout inviteCountButton = ViewBindings.findChildViewById(rootView, id);
      if (inviteCountButton == null) {
        break missingId;
      }

      id = R.id.inviteCountText;
      TextView inviteCountText = ViewBindings.findChildViewById(rootView, id);
      if (inviteCountText == null) {
        break missingId;
      }

      id = R.id.invitePlusButton;
      ImageView invitePlusButton = ViewBindings.findChildViewById(rootView, id);
      if (invitePlusButton == null) {
        break missingId;
      }

      id = R.id.lvTabControl;
      // A view with this id but of a different type throws ClassCastException at this assignment
      // rather than taking the missing-view path.
      LinearLayout lvTabControl = ViewBindings.findChildViewById(rootView, id);
      if (lvTabControl == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      // These two ids are snake_case while the fields are camelCase; the lookup uses the XML id,
      // so renaming only the field or only the layout id breaks binding.
      id = R.id.settings_button;
      ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.volume_icon;
      ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      // Reached only when all nine lookups return views; argument order must match the
      // constructor's parameter order, since several parameters share the ImageView type.
      return new LayoutTabControlsBinding((RelativeLayout) rootView, closeButton, inboxButton,
          inviteCountButton, inviteCountText, invitePlusButton, lvTabControl, playButton,
          settingsButton, volumeIcon);
    }
    // For example, if closeButton through playButton are found but settings_button is not, id
    // stays R.id.settings_button, and the exception message ends with a name of the form
    // package:id/settings_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
