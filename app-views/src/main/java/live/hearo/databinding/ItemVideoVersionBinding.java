/*
 * Binds the item_video_version layout, whose root is itself the single CheckedTextView. There are
 * no children to look up, so bind only checks and casts the root.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import live.hearo.R;

public final class ItemVideoVersionBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView checkbox;

  private ItemVideoVersionBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView checkbox) {
    this.rootView = rootView;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_video_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoVersionBinding bind(@NonNull View rootView) {
    // Reports a null root with NullPointerException instead of failing later at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the checkbox, so both fields refer to the same view, and a root of another type
    // fails here with ClassCastException.
    CheckedTextView checkbox = (CheckedTextView) rootView;

    return new ItemVideoVersionBinding((CheckedTextView) rootView, checkbox);
  }
}
