/*
 * Inflates or binds R.layout.dialog_call_hangup and fetches its exit-video, hang-up and quit
 * buttons as TextViews, all required. bind looks them up in that order and throws a
 * NullPointerException naming the first one absent.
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
 * Holds the views of R.layout.dialog_call_hangup that the code uses.
 */
public final class DialogCallHangupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exitVideoButton;

  @NonNull
  public final TextView hangupButton;

  @NonNull
  public final TextView quitButton;

  private DialogCallHangupBinding(@NonNull LinearLayout rootView, @NonNull TextView exitVideoButton, @NonNull TextView hangupButton, @NonNull TextView quitButton) {
    this.rootView = rootView;
    this.exitVideoButton = exitVideoButton;
    this.hangupButton = hangupButton;
    this.quitButton = quitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCallHangupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCallHangupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the returned view is the layout root, not parent; bind needs
    // that root to find the buttons and cast it.
    View root = inflater.inflate(R.layout.dialog_call_hangup, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCallHangupBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup, break skips the remaining lookups and the constructor, leaving id set to
    // the view that failed.
    missingId: {
      id = R.id.exitVideoButton;
      // The lookup searches below rootView by id. A view of another type under this id would fail
      // the TextView assignment.
      TextView exitVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (exitVideoButton == null) {
        break missingId;
      }

      id = R.id.hangupButton;
      TextView hangupButton = ViewBindings.findChildViewById(rootView, id);
      if (hangupButton == null) {
        break missingId;
      }

      id = R.id.quitButton;
      TextView quitButton = ViewBindings.findChildViewById(rootView, id);
      if (quitButton == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so the layout's root has to be one or this throws a
      // ClassCastException.
      return new DialogCallHangupBinding((LinearLayout) rootView, exitVideoButton, hangupButton, quitButton);
    }
    // The missing id is turned into its resource name, of the form package:id/name, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
