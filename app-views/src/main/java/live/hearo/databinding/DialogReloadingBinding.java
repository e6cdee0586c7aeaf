/*
 * Binds dialog_reloading, whose LinearLayout root holds a TextView with id invite_button. The
 * inflate overloads produce the root view and hand it to bind, which finds the child, reuses the
 * root as parentLayout and throws when the child is missing.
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

/** An immutable representation of a type safe binding to the view dialog_reloading.xml. */
@SuppressWarnings("unused")
public final class DialogReloadingBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
    public final TextView inviteButton;

  /**
   * Same object as rootView: the root carries this id, so bind takes it by cast instead of a
   * lookup.
   */
  @NonNull
    public final LinearLayout parentLayout;

  private DialogReloadingBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView inviteButton,
      @NonNull LinearLayout parentLayout) {
    this.rootView = rootView;
    this.inviteButton = inviteButton;
    this.parentLayout = parentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReloadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReloadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater give the root layout params
    // that match parent. An attachToParent of true then needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_reloading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReloadingBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
        id = R.id.invite_button;
      TextView inviteButton = ViewBindings.findChildViewById(rootView, id);
      if (inviteButton == null) {
        break missingId;
      }

      LinearLayout parentLayout = (LinearLayout) rootView;

      return new DialogReloadingBinding((LinearLayout) rootView, inviteButton, parentLayout);
    }
    // getResourceName turns the stored id into a name of the form package:id/invite_button for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
