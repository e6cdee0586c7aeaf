/*
 * Binds a layout that is a column of eight TextViews under a LinearLayout root, giving callers
 * direct references for writing timing and playback values into them. Either inflate overload
 * produces the root and passes it to bind. Bind finds each TextView by id in a fixed order, throws
 * on the first one absent, and otherwise constructs the binding. getRoot returns the same root it
 * was built from.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class LayoutVideoInfoBinding implements ViewBinding {
  /**
   * Root given to bind; bind casts it, so it must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each TextView field here is filled from the child whose XML id matches its name exactly.
   */
  @NonNull
  public final TextView networkTime;

  @NonNull
  public final TextView paused;

  @NonNull
  public final TextView startedAt;

  @NonNull
  public final TextView systemTime;

  @NonNull
  public final TextView videoCurrent;

  @NonNull
  public final TextView videoDuration;

  @NonNull
  public final TextView videoOffset;

  @NonNull
  public final TextView videoRate;

  private LayoutVideoInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView networkTime,
      @NonNull TextView paused, @NonNull TextView startedAt, @NonNull TextView systemTime,
      @NonNull TextView videoCurrent, @NonNull TextView videoDuration,
      @NonNull TextView videoOffset, @NonNull TextView videoRate) {
    this.rootView = rootView;
    this.networkTime = networkTime;
    this.paused = paused;
    this.startedAt = startedAt;
    this.systemTime = systemTime;
    this.videoCurrent = videoCurrent;
    this.videoDuration = videoDuration;
    this.videoOffset = videoOffset;
    this.videoRate = videoRate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, returning a detached hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root, not the parent, and bind depends on
    // that; when attachToParent is true, a non-null parent must be passed or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_video_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVideoInfoBinding bind(@NonNull View rootView) {
    // Keeps the most recently tried id so that a break out of the block still knows which lookup
    // failed.
    int id;
    missingId: {
      id = R.id.networkTime;
      // Searches the children for the id; a null result jumps past the constructor call straight
      // to the exception.
      TextView networkTime = ViewBindings.findChildViewById(rootView, id);
      if (networkTime == null) {
        break missingId;
      }

      id = R.id.paused;
      TextView paused = ViewBindings.findChildViewById(rootView, id);
      if (paused == null) {
        break missingId;
      }

      id = R.id.startedAt;
      TextView startedAt = ViewBindings.findChildViewById(rootView, id);
      if (startedAt == null) {
        break missingId;
      }

      id = R.id.systemTime;
      TextView systemTime = ViewBindings.findChildViewById(rootView, id);
      if (systemTime == null) {
        break missingId;
      }

      id = R.id.videoCurrent;
      TextView videoCurrent = ViewBindings.findChildViewById(rootView, id);
      if (videoCurrent == null) {
        break missingId;
      }

      id = R.id.videoDuration;
      TextView videoDuration = ViewBindings.findChildViewById(rootView, id);
      if (videoDuration == null) {
        break missingId;
      }

      id = R.id.videoOffset;
      TextView videoOffset = ViewBindings.findChildViewById(rootView, id);
      if (videoOffset == null) {
        break missingId;
      }

      id = R.id.videoRate;
      TextView videoRate = ViewBindings.findChildViewById(rootView, id);
      if (videoRate == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new LayoutVideoInfoBinding((LinearLayout) rootView, networkTime, paused, startedAt,
          systemTime, videoCurrent, videoDuration, videoOffset, videoRate);
    }
    // For example, with only videoRate absent, seven lookups succeed, id ends at R.id.videoRate,
    // and the message names that id in package:id/videoRate form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
