/*
 * Binds dialog_suggest_video: a LinearLayout root, exposed again as mainLayout, with two
 * TextViews, close_button and suggest_button, found beneath it. bind looks them up in that order
 * and stops at the first one absent, and only its id appears in the thrown message. The inflate
 * overloads only produce the root for bind.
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

/** An immutable representation of a type safe binding to the view dialog_suggest_video.xml. */
@SuppressWarnings("unused")
public final class DialogSuggestVideoBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull
    public final TextView closeButton;

  /**
   * Refers to the same view as rootView, because the root carries this id.
   */
  @NonNull
    public final LinearLayout mainLayout;

  @NonNull
    public final TextView suggestButton;

  private DialogSuggestVideoBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView closeButton,
      @NonNull LinearLayout mainLayout,
      @NonNull TextView suggestButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.mainLayout = mainLayout;
    this.suggestButton = suggestButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSuggestVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSuggestVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only guides the root's layout params. Attaching is done by addView below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_suggest_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSuggestVideoBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
        id = R.id.close_button;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Taken by cast, not lookup, so it needs no null check; a non-LinearLayout root throws
      // ClassCastException.
      LinearLayout mainLayout = (LinearLayout) rootView;

        id = R.id.suggest_button;
      TextView suggestButton = ViewBindings.findChildViewById(rootView, id);
      if (suggestButton == null) {
        break missingId;
      }

      return new DialogSuggestVideoBinding((LinearLayout) rootView, closeButton, mainLayout,
          suggestButton);
    }
    // If both buttons are missing, id is still R.id.close_button when the block exits, so only
    // close_button is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
