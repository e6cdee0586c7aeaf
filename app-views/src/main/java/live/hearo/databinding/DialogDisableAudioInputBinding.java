/*
 * Binds the dialog_disable_audio_input layout to a root LinearLayout and four TextViews found by
 * ID. Callers either inflate the layout, which hands the new root to bind, or call bind on a root
 * they already hold. bind yields a complete binding or throws NullPointerException naming the
 * first ID it cannot find, so no field of a returned binding is null.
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

/**
 * Holds the views of R.layout.dialog_disable_audio_input that the code uses.
 */
public final class DialogDisableAudioInputBinding implements ViewBinding {
  /**
   * Stored from bind's argument and returned unchanged by getRoot. Because bind casts it, a root
   * that is not a LinearLayout fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changeAvatarButton;

  @NonNull
  public final TextView changeStatus;

  @NonNull
  public final TextView disableAudioButton;

  @NonNull
  public final TextView resetAudioSystem;

  private DialogDisableAudioInputBinding(@NonNull LinearLayout rootView, @NonNull TextView changeAvatarButton, @NonNull TextView changeStatus, @NonNull TextView disableAudioButton, @NonNull TextView resetAudioSystem) {
    this.rootView = rootView;
    this.changeAvatarButton = changeAvatarButton;
    this.changeStatus = changeStatus;
    this.disableAudioButton = disableAudioButton;
    this.resetAudioSystem = resetAudioSystem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDisableAudioInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, so no container layout params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDisableAudioInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching the root itself. The addView below attaches it
    // instead, and it fails if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.dialog_disable_audio_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDisableAudioInputBinding bind(@NonNull View rootView) {
    int id;
    // The four lookups run in field order, and the first miss ends the search. For example, if
    // changeStatus and resetAudioSystem are both absent, id is left at changeStatus and only that
    // ID is reported.
    missingId: {
      id = R.id.changeAvatarButton;
      TextView changeAvatarButton = ViewBindings.findChildViewById(rootView, id);
      if (changeAvatarButton == null) {
        break missingId;
      }

      id = R.id.changeStatus;
      TextView changeStatus = ViewBindings.findChildViewById(rootView, id);
      if (changeStatus == null) {
        break missingId;
      }

      id = R.id.disableAudioButton;
      TextView disableAudioButton = ViewBindings.findChildViewById(rootView, id);
      if (disableAudioButton == null) {
        break missingId;
      }

      id = R.id.resetAudioSystem;
      TextView resetAudioSystem = ViewBindings.findChildViewById(rootView, id);
      if (resetAudioSystem == null) {
        break missingId;
      }

      return new DialogDisableAudioInputBinding((LinearLayout) rootView, changeAvatarButton, changeStatus, disableAudioButton, resetAudioSystem);
    }
    // Reached only through a break. getResourceName converts the numeric ID into its resource name
    // so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
