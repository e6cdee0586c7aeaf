/*
 * Binds dialog_user_status: a LinearLayout root, exposed again as mainLayout, with three TextViews
 * whose ids are awayButton, offlineButton and onlineButton. bind looks them up in that order and
 * throws on the first one absent, naming only its id. The inflate overloads only produce the root
 * for bind.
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

/** An immutable representation of a type safe binding to the view dialog_user_status.xml. */
@SuppressWarnings("unused")
public final class DialogUserStatusBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull
    public final TextView awayButton;

  /**
   * Points at the root view itself, because the root carries the mainLayout id.
   */
  @NonNull
    public final LinearLayout mainLayout;

  @NonNull
    public final TextView offlineButton;

  @NonNull
    public final TextView onlineButton;

  private DialogUserStatusBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView awayButton,
      @NonNull LinearLayout mainLayout,
      @NonNull TextView offlineButton,
      @NonNull TextView onlineButton) {
    this.rootView = rootView;
    this.awayButton = awayButton;
    this.mainLayout = mainLayout;
    this.offlineButton = offlineButton;
    this.onlineButton = onlineButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build the root's layout params. Attaching is left to
    // addView, so attachToParent true requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_user_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserStatusBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
        id = R.id.awayButton;
      TextView awayButton = ViewBindings.findChildViewById(rootView, id);
      if (awayButton == null) {
        break missingId;
      }

      // No lookup: the root is this view, so the cast replaces a null check and fails only if the
      // root is not a LinearLayout.
      LinearLayout mainLayout = (LinearLayout) rootView;

        id = R.id.offlineButton;
      TextView offlineButton = ViewBindings.findChildViewById(rootView, id);
      if (offlineButton == null) {
        break missingId;
      }

        id = R.id.onlineButton;
      TextView onlineButton = ViewBindings.findChildViewById(rootView, id);
      if (onlineButton == null) {
        break missingId;
      }

      return new DialogUserStatusBinding((LinearLayout) rootView, awayButton, mainLayout,
          offlineButton, onlineButton);
    }
    // Suppose onlineButton is the only missing child. The two earlier lookups succeed and id
    // reaches R.id.onlineButton before the break, so the message names onlineButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
