/*
 * Binds the fragment_volume_settings layout, holding three SeekBars (input, output, stream), three
 * value TextViews, a back button and a restoreDefault text view as final fields. inflate builds
 * the tree from the layout resource, then bind looks up the eight ids in declaration order. The
 * first absent id stops binding with a NullPointerException naming it, so an instance exists only
 * with a complete set of views.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.fragment_volume_settings that the code uses.
 */
public final class FragmentVolumeSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView inputValue;

  @NonNull
  public final SeekBar inputVolumeSeekBar;

  @NonNull
  public final TextView outputValue;

  @NonNull
  public final SeekBar outputVolumeSeekBar;

  @NonNull
  public final TextView restoreDefault;

  @NonNull
  public final TextView streamValue;

  @NonNull
  public final SeekBar streamVolumeSeekBar;

  private FragmentVolumeSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull TextView inputValue, @NonNull SeekBar inputVolumeSeekBar, @NonNull TextView outputValue, @NonNull SeekBar outputVolumeSeekBar, @NonNull TextView restoreDefault, @NonNull TextView streamValue, @NonNull SeekBar streamVolumeSeekBar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.inputValue = inputValue;
    this.inputVolumeSeekBar = inputVolumeSeekBar;
    this.outputValue = outputValue;
    this.outputVolumeSeekBar = outputVolumeSeekBar;
    this.restoreDefault = restoreDefault;
    this.streamValue = streamValue;
    this.streamVolumeSeekBar = streamVolumeSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVolumeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the root is detached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVolumeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false because with true the inflater would return the parent, and
    // bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_volume_settings, parent, false);
    // A null parent with a true flag throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVolumeSettingsBinding bind(@NonNull View rootView) {
    // Records the id currently being searched so the error path can report it after a break.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.inputValue;
      TextView inputValue = ViewBindings.findChildViewById(rootView, id);
      if (inputValue == null) {
        break missingId;
      }

      // Each SeekBar is fetched like any other view; a different class under this id would fail
      // the assignment with ClassCastException.
      id = R.id.inputVolumeSeekBar;
      SeekBar inputVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (inputVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.outputValue;
      TextView outputValue = ViewBindings.findChildViewById(rootView, id);
      if (outputValue == null) {
        break missingId;
      }

      id = R.id.outputVolumeSeekBar;
      SeekBar outputVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (outputVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.restoreDefault;
      TextView restoreDefault = ViewBindings.findChildViewById(rootView, id);
      if (restoreDefault == null) {
        break missingId;
      }

      id = R.id.streamValue;
      TextView streamValue = ViewBindings.findChildViewById(rootView, id);
      if (streamValue == null) {
        break missingId;
      }

      id = R.id.streamVolumeSeekBar;
      SeekBar streamVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (streamVolumeSeekBar == null) {
        break missingId;
      }

      // Reached only if all eight lookups found a view. The root cast requires a LinearLayout at
      // the top of the layout.
      return new FragmentVolumeSettingsBinding((LinearLayout) rootView, backButton, inputValue, inputVolumeSeekBar, outputValue, outputVolumeSeekBar, restoreDefault, streamValue, streamVolumeSeekBar);
    }
    // Example: if streamValue is missing, six views are found and id equals R.id.streamValue. The
    // thrown message names it, and streamVolumeSeekBar is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
