/*
 * Binds a swipe background layout: an ImageView and a TextView found by id, plus the
 * RelativeLayout root exposed a second time as viewBackground. Inflation always ends in bind. Bind
 * checks only the two child ids, so a failure message can only name one of those two.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class SwipeBackgroundDeleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView controlImageView;

  @NonNull
  public final TextView controlTextView;

  /**
   * Holds the same object as rootView, not a separate child, so changes made through either field
   * affect the same view.
   */
  @NonNull
  public final RelativeLayout viewBackground;

  private SwipeBackgroundDeleteBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView controlImageView, @NonNull TextView controlTextView,
      @NonNull RelativeLayout viewBackground) {
    this.rootView = rootView;
    this.controlImageView = controlImageView;
    this.controlTextView = controlTextView;
    this.viewBackground = viewBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeBackgroundDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeBackgroundDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root for bind; attaching afterwards requires parent
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.swipe_background_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeBackgroundDeleteBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the error after the block names the missing view.
    int id;
    missingId: {
      id = R.id.control_image_view;
      // A null result skips the remaining lookup and goes straight to the exception.
      ImageView controlImageView = ViewBindings.findChildViewById(rootView, id);
      if (controlImageView == null) {
        break missingId;
      }

      id = R.id.control_text_view;
      TextView controlTextView = ViewBindings.findChildViewById(rootView, id);
      if (controlTextView == null) {
        break missingId;
      }

      // The root view itself serves as the background view.
      RelativeLayout viewBackground = (RelativeLayout) rootView;

      // The root is cast to RelativeLayout twice, once for rootView and once for viewBackground,
      // so a root of any other type throws ClassCastException before this line.
      return new SwipeBackgroundDeleteBinding((RelativeLayout) rootView, controlImageView,
          controlTextView, viewBackground);
    }
    // For example, if control_image_view is found but control_text_view is not, the message ends
    // with a name of the form package:id/control_text_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
