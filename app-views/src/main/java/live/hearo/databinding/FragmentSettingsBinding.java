/*
 * Wraps the fragment_settings layout, exposing its rows, switches, labels, logins list and profile
 * image as typed final fields. Callers inflate through one of the inflate methods or pass an
 * existing root to bind. bind finds every child by id in one fixed order and stops at the first
 * view that is missing. The private constructor then stores the views, so a binding only exists
 * when all of them were found. The binding sets up no listeners and reads or changes no view
 * state; it only holds references.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.CircleImageView;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as mainLayout, because bind passes the root cast to
   * LinearLayout for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout accountLayout;

  @NonNull
  public final ImageView accountNext;

  @NonNull
  public final RelativeLayout advancedVolumeLayout;

  @NonNull
  public final RelativeLayout appLanguageLayout;

  @NonNull
  public final SwitchCompat audioInputSwitch;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final SwitchCompat betaFeaturesSwitch;

  @NonNull
  public final TextView changePicture;

  @NonNull
  public final RelativeLayout contactUs;

  @NonNull
  public final TextView contactUsLabel;

  @NonNull
  public final RelativeLayout developerLayout;

  @NonNull
  public final TextView extractorsVersion;

  @NonNull
  public final RelativeLayout feedback;

  @NonNull
  public final ImageView ivUserStatus;

  @NonNull
  public final TextView labelPlatformName;

  /**
   * Only the reference is held here. Nothing in this class attaches an adapter or a layout manager
   * to this list.
   */
  @NonNull
  public final RecyclerView loginsRecyclerView;

  @NonNull
  public final RelativeLayout logoutLayout;

  @NonNull
  public final RelativeLayout lvPartySettings;

  @NonNull
  public final RelativeLayout lvUserStatus;

  @NonNull
  public final RelativeLayout lvWatchHistory;

  /**
   * mainLayout is the root view itself, not a child found by id. Changes made through mainLayout
   * or getRoot therefore affect the same view.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView osVersion;

  @NonNull
  public final RelativeLayout partnersLayout;

  @NonNull
  public final RelativeLayout pipModeLayout;

  /**
   * Like the other SwitchCompat fields, this switch is only looked up. Its checked state is never
   * read or set in this class.
   */
  @NonNull
  public final SwitchCompat pipModeSwitch;

  @NonNull
  public final TextView platformName;

  @NonNull
  public final RelativeLayout reportIssue;

  @NonNull
  public final RelativeLayout resetBrowsing;

  @NonNull
  public final RelativeLayout resetSettings;

  @NonNull
  public final SwitchCompat saveDataSwitch;

  @NonNull
  public final SwitchCompat subtitleSwitch;

  @NonNull
  public final LinearLayout touchLayoutDeveloper;

  @NonNull
  public final LinearLayout tvProviderLayout;

  @NonNull
  public final TextView tvUserStatus;

  /**
   * CircleImageView is the app's own widget type. bind's generic lookup checks against it, so a
   * view with id user_image of another class fails with ClassCastException when assigned.
   */
  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userImageName;

  @NonNull
  public final TextView versionNum;

  /**
   * Private, so bind is the only way to build an instance. Many parameters share a type,
   * especially RelativeLayout, so swapping two arguments in the call from bind would still compile
   * but attach the wrong views to the fields.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout accountLayout, @NonNull ImageView accountNext,
      @NonNull RelativeLayout advancedVolumeLayout, @NonNull RelativeLayout appLanguageLayout,
      @NonNull SwitchCompat audioInputSwitch, @NonNull ImageView backButton,
      @NonNull SwitchCompat betaFeaturesSwitch, @NonNull TextView changePicture,
      @NonNull RelativeLayout contactUs, @NonNull TextView contactUsLabel,
      @NonNull RelativeLayout developerLayout, @NonNull TextView extractorsVersion,
      @NonNull RelativeLayout feedback, @NonNull ImageView ivUserStatus,
      @NonNull TextView labelPlatformName, @NonNull RecyclerView loginsRecyclerView,
      @NonNull RelativeLayout logoutLayout, @NonNull RelativeLayout lvPartySettings,
      @NonNull RelativeLayout lvUserStatus, @NonNull RelativeLayout lvWatchHistory,
      @NonNull LinearLayout mainLayout, @NonNull TextView osVersion,
      @NonNull RelativeLayout partnersLayout, @NonNull RelativeLayout pipModeLayout,
      @NonNull SwitchCompat pipModeSwitch, @NonNull TextView platformName,
      @NonNull RelativeLayout reportIssue, @NonNull RelativeLayout resetBrowsing,
      @NonNull RelativeLayout resetSettings, @NonNull SwitchCompat saveDataSwitch,
      @NonNull SwitchCompat subtitleSwitch, @NonNull LinearLayout touchLayoutDeveloper,
      @NonNull LinearLayout tvProviderLayout, @NonNull TextView tvUserStatus,
      @NonNull CircleImageView userImage, @NonNull TextView userImageName,
      @NonNull TextView versionNum) {
    this.rootView = rootView;
    this.accountLayout = accountLayout;
    this.accountNext = accountNext;
    this.advancedVolumeLayout = advancedVolumeLayout;
    this.appLanguageLayout = appLanguageLayout;
    this.audioInputSwitch = audioInputSwitch;
    this.backButton = backButton;
    this.betaFeaturesSwitch = betaFeaturesSwitch;
    this.changePicture = changePicture;
    this.contactUs = contactUs;
    this.contactUsLabel = contactUsLabel;
    this.developerLayout = developerLayout;
    this.extractorsVersion = extractorsVersion;
    this.feedback = feedback;
    this.ivUserStatus = ivUserStatus;
    this.labelPlatformName = labelPlatformName;
    this.loginsRecyclerView = loginsRecyclerView;
    this.logoutLayout = logoutLayout;
    this.lvPartySettings = lvPartySettings;
    this.lvUserStatus = lvUserStatus;
    this.lvWatchHistory = lvWatchHistory;
    this.mainLayout = mainLayout;
    this.osVersion = osVersion;
    this.partnersLayout = partnersLayout;
    this.pipModeLayout = pipModeLayout;
    this.pipModeSwitch = pipModeSwitch;
    this.platformName = platformName;
    this.reportIssue = reportIssue;
    this.resetBrowsing = resetBrowsing;
    this.resetSettings = resetSettings;
    this.saveDataSwitch = saveDataSwitch;
    this.subtitleSwitch = subtitleSwitch;
    this.touchLayoutDeveloper = touchLayoutDeveloper;
    this.tvProviderLayout = tvProviderLayout;
    this.tvUserStatus = tvUserStatus;
    this.userImage = userImage;
    this.userImageName = userImageName;
    this.versionNum = versionNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container. This is the
   * same as the three-argument form called with null and false.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed to the inflater as false so attaching is done here by hand.
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws only after the root has already been
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block replaces nested ifs. Any failed lookup breaks straight to the code after
    // the block, carrying the last id tried.
    missingId: {
      // Each step sets id before the lookup so the error message can name the view that failed.
      // For example, if osVersion and versionNum are both missing, the message names osVersion
      // because it is checked first.
      id = R.id.accountLayout;
      RelativeLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLayout == null) {
        break missingId;
      }

      id = R.id.accountNext;
      ImageView accountNext = ViewBindings.findChildViewById(rootView, id);
      if (accountNext == null) {
        break missingId;
      }

      id = R.id.advanced_volume_layout;
      RelativeLayout advancedVolumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (advancedVolumeLayout == null) {
        break missingId;
      }

      id = R.id.appLanguageLayout;
      RelativeLayout appLanguageLayout = ViewBindings.findChildViewById(rootView, id);
      if (appLanguageLayout == null) {
        break missingId;
      }

      id = R.id.audioInputSwitch;
      // findChildViewById is generic and infers its return type from the assignment. If the view
      // with this id is not a SwitchCompat, the implicit cast throws ClassCastException, and the
      // missing-view path is never taken.
      SwitchCompat audioInputSwitch = ViewBindings.findChildViewById(rootView, id);
      if (audioInputSwitch == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.betaFeaturesSwitch;
      SwitchCompat betaFeaturesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (betaFeaturesSwitch == null) {
        break missingId;
      }

      id = R.id.change_picture;
      TextView changePicture = ViewBindings.findChildViewById(rootView, id);
      if (changePicture == null) {
        break missingId;
      }

      id = R.id.contact_us;
      RelativeLayout contactUs = ViewBindings.findChildViewById(rootView, id);
      if (contactUs == null) {
        break missingId;
      }

      id = R.id.contact_us_label;
      TextView contactUsLabel = ViewBindings.findChildViewById(rootView, id);
      if (contactUsLabel == null) {
        break missingId;
      }

      id = R.id.developer_layout;
      RelativeLayout developerLayout = ViewBindings.findChildViewById(rootView, id);
      if (developerLayout == null) {
        break missingId;
      }

      id = R.id.extractorsVersion;
      TextView extractorsVersion = ViewBindings.findChildViewById(rootView, id);
      if (extractorsVersion == null) {
        break missingId;
      }

      id = R.id.feedback;
      RelativeLayout feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.ivUserStatus;
      ImageView ivUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivUserStatus == null) {
        break missingId;
      }

      id = R.id.labelPlatformName;
      TextView labelPlatformName = ViewBindings.findChildViewById(rootView, id);
      if (labelPlatformName == null) {
        break missingId;
      }

      id = R.id.loginsRecyclerView;
      // A null result means no view with this id was found under rootView. In that case the loop
      // leaves the block at once and no later id is checked.
      RecyclerView loginsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (loginsRecyclerView == null) {
        break missingId;
      }

      id = R.id.logout_layout;
      RelativeLayout logoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoutLayout == null) {
        break missingId;
      }

      id = R.id.lvPartySettings;
      RelativeLayout lvPartySettings = ViewBindings.findChildViewById(rootView, id);
      if (lvPartySettings == null) {
        break missingId;
      }

      id = R.id.lvUserStatus;
      RelativeLayout lvUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (lvUserStatus == null) {
        break missingId;
      }

      id = R.id.lvWatchHistory;
      RelativeLayout lvWatchHistory = ViewBindings.findChildViewById(rootView, id);
      if (lvWatchHistory == null) {
        break missingId;
      }

      // This cast happens partway through the lookups and leaves id untouched. If the root is not
      // a LinearLayout, ClassCastException is thrown after the earlier views were found, and no
      // missing-view message is built.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.osVersion;
      TextView osVersion = ViewBindings.findChildViewById(rootView, id);
      if (osVersion == null) {
        break missingId;
      }

      id = R.id.partners_layout;
      RelativeLayout partnersLayout = ViewBindings.findChildViewById(rootView, id);
      if (partnersLayout == null) {
        break missingId;
      }

      id = R.id.pip_mode_layout;
      RelativeLayout pipModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (pipModeLayout == null) {
        break missingId;
      }

      id = R.id.pip_mode_switch;
      SwitchCompat pipModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pipModeSwitch == null) {
        break missingId;
      }

      id = R.id.platformName;
      TextView platformName = ViewBindings.findChildViewById(rootView, id);
      if (platformName == null) {
        break missingId;
      }

      id = R.id.reportIssue;
      RelativeLayout reportIssue = ViewBindings.findChildViewById(rootView, id);
      if (reportIssue == null) {
        break missingId;
      }

      id = R.id.resetBrowsing;
      RelativeLayout resetBrowsing = ViewBindings.findChildViewById(rootView, id);
      if (resetBrowsing == null) {
        break missingId;
      }

      id = R.id.reset_settings;
      RelativeLayout resetSettings = ViewBindings.findChildViewById(rootView, id);
      if (resetSettings == null) {
        break missingId;
      }

      id = R.id.saveDataSwitch;
      SwitchCompat saveDataSwitch = ViewBindings.findChildViewById(rootView, id);
      if (saveDataSwitch == null) {
        break missingId;
      }

      id = R.id.subtitleSwitch;
      SwitchCompat subtitleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSwitch == null) {
        break missingId;
      }

      id = R.id.touch_layout_developer;
      // This is found by id like the other children even though it is a LinearLayout like the
      // root. A layout only satisfies this check if a descendant, not just the root, carries this
      // id.
      LinearLayout touchLayoutDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (touchLayoutDeveloper == null) {
        break missingId;
      }

      id = R.id.tv_provider_layout;
      LinearLayout tvProviderLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderLayout == null) {
        break missingId;
      }

      id = R.id.tvUserStatus;
      TextView tvUserStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUserStatus == null) {
        break missingId;
      }

      id = R.id.user_image;
      CircleImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.user_image_name;
      TextView userImageName = ViewBindings.findChildViewById(rootView, id);
      if (userImageName == null) {
        break missingId;
      }

      id = R.id.versionNum;
      // This is the last lookup. Reaching the return means every required child was found and
      // typed as expected.
      TextView versionNum = ViewBindings.findChildViewById(rootView, id);
      if (versionNum == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. The cast root goes
      // first and is passed again as mainLayout.
      return new FragmentSettingsBinding((LinearLayout) rootView, accountLayout, accountNext,
          advancedVolumeLayout, appLanguageLayout, audioInputSwitch, backButton, betaFeaturesSwitch,
          changePicture, contactUs, contactUsLabel, developerLayout, extractorsVersion, feedback,
          ivUserStatus, labelPlatformName, loginsRecyclerView, logoutLayout, lvPartySettings,
          lvUserStatus, lvWatchHistory, mainLayout, osVersion, partnersLayout, pipModeLayout,
          pipModeSwitch, platformName, reportIssue, resetBrowsing, resetSettings, saveDataSwitch,
          subtitleSwitch, touchLayoutDeveloper, tvProviderLayout, tvUserStatus, userImage,
          userImageName, versionNum);
    }
    // Reached only through a break, so id holds the one lookup that returned null. getResourceName
    // gives its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
