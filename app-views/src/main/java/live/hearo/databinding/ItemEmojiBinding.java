/*
 * Binds the emoji item, a FrameLayout root holding a TextView, an ImageView and a Lottie animation
 * view for a reaction. Either inflate overload creates the root and passes it to bind, which also
 * works on an existing view. bind checks the three ids in order and builds the binding only when
 * all exist, otherwise throwing a NullPointerException that names the first missing one.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;

import live.hearo.R;

/**
 * Holds the views of R.layout.item_emoji that the code uses.
 */
public final class ItemEmojiBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emojiTextview;

  @NonNull
  public final ImageView imageView;

  /**
   * A LottieAnimationView from the Lottie library, found under the reactionView id.
   */
  @NonNull
  public final LottieAnimationView reactionView;

  private ItemEmojiBinding(@NonNull FrameLayout rootView, @NonNull TextView emojiTextview, @NonNull ImageView imageView, @NonNull LottieAnimationView reactionView) {
    this.rootView = rootView;
    this.emojiTextview = emojiTextview;
    this.imageView = imageView;
    this.reactionView = reactionView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attach, so the root has no parent-derived layout parameters.
   */
  @NonNull
  public static ItemEmojiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets false for attaching, and addView below does it instead; parent must be
   * non-null when attachToParent is true.
   */
  @NonNull
  public static ItemEmojiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_emoji, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmojiBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id set to that view's id, which the code after the block
    // reports.
    missingId: {
      id = R.id.emojiTextview;
      TextView emojiTextview = ViewBindings.findChildViewById(rootView, id);
      if (emojiTextview == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Checked last, so if emojiTextview or imageView is also missing, that one is named instead.
      id = R.id.reactionView;
      LottieAnimationView reactionView = ViewBindings.findChildViewById(rootView, id);
      if (reactionView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout here and throws ClassCastException if it is not one.
      return new ItemEmojiBinding((FrameLayout) rootView, emojiTextview, imageView, reactionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
