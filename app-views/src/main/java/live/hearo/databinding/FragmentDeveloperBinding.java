/*
 * Holds typed references to the views of the fragment_developer layout: a LinearLayout root and
 * twenty children, among them SwitchCompat toggles, text views, a SeekBar and two RelativeLayouts.
 * An instance comes either from inflate, which builds the tree from R.layout.fragment_developer
 * and passes its root to bind, or from calling bind on a tree inflated elsewhere. bind resolves
 * every child by resource ID before the private constructor runs, so a returned binding has every
 * field set. If any child is absent, bind throws instead of returning a partial binding.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * A view binding for the {@code fragment_developer} layout, whose root is a
 * {@link android.widget.LinearLayout} returned by {@link ViewBinding#getRoot}.
 */
public final class FragmentDeveloperBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same View object that bind received,
   * cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RelativeLayout copyExtractorCache;

  @NonNull
  public final SwitchCompat echoCancellationSwitch;

  @NonNull
  public final TextView extractorDebugInfo;

  @NonNull
  public final TextView firebaseToken;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final SwitchCompat loopbackSwitch;

  /**
   * Unlike the root, this LinearLayout is found by the main_layout ID among the root's
   * descendants, so it is a separate view inside the tree rather than another reference to
   * rootView.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final SeekBar maxAudioSeekBar;

  @NonNull
  public final TextView maxAudioText;

  @NonNull
  public final RelativeLayout registeredDeviceLayout;

  @NonNull
  public final SwitchCompat saveRecordingSwitch;

  @NonNull
  public final SwitchCompat switchActualDev;

  @NonNull
  public final SwitchCompat switchAdmin;

  @NonNull
  public final SwitchCompat switchAnalytics;

  @NonNull
  public final SwitchCompat switchCast;

  @NonNull
  public final SwitchCompat switchDebugOverlay;

  @NonNull
  public final SwitchCompat switchDeveloper;

  @NonNull
  public final SwitchCompat switchExtractor;

  @NonNull
  public final SwitchCompat switchProduction;

  private FragmentDeveloperBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
      @NonNull RelativeLayout copyExtractorCache, @NonNull SwitchCompat echoCancellationSwitch,
      @NonNull TextView extractorDebugInfo, @NonNull TextView firebaseToken,
      @NonNull TextView inputLabel, @NonNull SwitchCompat loopbackSwitch,
      @NonNull LinearLayout mainLayout, @NonNull SeekBar maxAudioSeekBar,
      @NonNull TextView maxAudioText, @NonNull RelativeLayout registeredDeviceLayout,
      @NonNull SwitchCompat saveRecordingSwitch, @NonNull SwitchCompat switchActualDev,
      @NonNull SwitchCompat switchAdmin, @NonNull SwitchCompat switchAnalytics,
      @NonNull SwitchCompat switchCast, @NonNull SwitchCompat switchDebugOverlay,
      @NonNull SwitchCompat switchDeveloper, @NonNull SwitchCompat switchExtractor,
      @NonNull SwitchCompat switchProduction) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.copyExtractorCache = copyExtractorCache;
    this.echoCancellationSwitch = echoCancellationSwitch;
    this.extractorDebugInfo = extractorDebugInfo;
    this.firebaseToken = firebaseToken;
    this.inputLabel = inputLabel;
    this.loopbackSwitch = loopbackSwitch;
    this.mainLayout = mainLayout;
    this.maxAudioSeekBar = maxAudioSeekBar;
    this.maxAudioText = maxAudioText;
    this.registeredDeviceLayout = registeredDeviceLayout;
    this.saveRecordingSwitch = saveRecordingSwitch;
    this.switchActualDev = switchActualDev;
    this.switchAdmin = switchAdmin;
    this.switchAnalytics = switchAnalytics;
    this.switchCast = switchCast;
    this.switchDebugOverlay = switchDebugOverlay;
    this.switchDeveloper = switchDeveloper;
    this.switchExtractor = switchExtractor;
    this.switchProduction = switchProduction;
  }

  /**
   * Declared to return LinearLayout rather than plain View, so callers can use LinearLayout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout_ attributes in the XML have no
   * parent to build layout params from.
   */
  @NonNull
  public static FragmentDeveloperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeveloperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root receives layout params built for it, but attachment is
    // false here: with true, LayoutInflater would return the parent instead of the inflated root,
    // and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_developer, parent, false);
    // When attachToParent is true the caller must supply a non-null parent, because addView is
    // called on it directly. Attaching before bind means that if bind then throws, the root stays
    // added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order written below, which decides which ID is reported when several are
   * missing: if back_button is present but both copyExtractorCache and switch_cast are absent, the
   * exception names copyExtractorCache.
   */
  @NonNull
  public static FragmentDeveloperBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Any break skips the return at the end of the block and falls through to the throw, with id
    // still holding the ID of the lookup that came back null.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.copyExtractorCache;
      RelativeLayout copyExtractorCache = ViewBindings.findChildViewById(rootView, id);
      if (copyExtractorCache == null) {
        break missingId;
      }

      id = R.id.echo_cancellation_switch;
      SwitchCompat echoCancellationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (echoCancellationSwitch == null) {
        break missingId;
      }

      id = R.id.extractorDebugInfo;
      TextView extractorDebugInfo = ViewBindings.findChildViewById(rootView, id);
      if (extractorDebugInfo == null) {
        break missingId;
      }

      id = R.id.firebaseToken;
      TextView firebaseToken = ViewBindings.findChildViewById(rootView, id);
      if (firebaseToken == null) {
        break missingId;
      }

      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      id = R.id.loopback_switch;
      SwitchCompat loopbackSwitch = ViewBindings.findChildViewById(rootView, id);
      if (loopbackSwitch == null) {
        break missingId;
      }

      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.max_audio_seek_bar;
      SeekBar maxAudioSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (maxAudioSeekBar == null) {
        break missingId;
      }

      id = R.id.max_audio_text;
      TextView maxAudioText = ViewBindings.findChildViewById(rootView, id);
      if (maxAudioText == null) {
        break missingId;
      }

      id = R.id.registered_device_layout;
      RelativeLayout registeredDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (registeredDeviceLayout == null) {
        break missingId;
      }

      id = R.id.save_recording_switch;
      SwitchCompat saveRecordingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (saveRecordingSwitch == null) {
        break missingId;
      }

      id = R.id.switchActualDev;
      SwitchCompat switchActualDev = ViewBindings.findChildViewById(rootView, id);
      if (switchActualDev == null) {
        break missingId;
      }

      id = R.id.switchAdmin;
      SwitchCompat switchAdmin = ViewBindings.findChildViewById(rootView, id);
      if (switchAdmin == null) {
        break missingId;
      }

      id = R.id.switch_analytics;
      SwitchCompat switchAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (switchAnalytics == null) {
        break missingId;
      }

      id = R.id.switch_cast;
      SwitchCompat switchCast = ViewBindings.findChildViewById(rootView, id);
      if (switchCast == null) {
        break missingId;
      }

      id = R.id.switchDebugOverlay;
      SwitchCompat switchDebugOverlay = ViewBindings.findChildViewById(rootView, id);
      if (switchDebugOverlay == null) {
        break missingId;
      }

      id = R.id.switch_developer;
      SwitchCompat switchDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (switchDeveloper == null) {
        break missingId;
      }

      id = R.id.switch_extractor;
      SwitchCompat switchExtractor = ViewBindings.findChildViewById(rootView, id);
      if (switchExtractor == null) {
        break missingId;
      }

      id = R.id.switch_production;
      SwitchCompat switchProduction = ViewBindings.findChildViewById(rootView, id);
      if (switchProduction == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeed. The cast requires the view given to bind to
      // be a LinearLayout; any other type throws ClassCastException here even though every child
      // was found.
      return new FragmentDeveloperBinding((LinearLayout) rootView, backButton, copyExtractorCache,
          echoCancellationSwitch, extractorDebugInfo, firebaseToken, inputLabel, loopbackSwitch,
          mainLayout, maxAudioSeekBar, maxAudioText, registeredDeviceLayout, saveRecordingSwitch,
          switchActualDev, switchAdmin, switchAnalytics, switchCast, switchDebugOverlay,
          switchDeveloper, switchExtractor, switchProduction);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name, so the message names the layout entry instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
