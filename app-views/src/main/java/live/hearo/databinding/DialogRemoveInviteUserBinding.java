/*
 * Binds dialog_remove_invite_user: a LinearLayout root, which doubles as mainLayout, and four
 * TextViews found below it. bind checks blockButton, removeButton, remove_invite_desc and
 * reportButton in that order. The first one absent stops the search and is the only one named in
 * the thrown error. The inflate overloads only supply the root view to bind.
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

/** An immutable representation of a type safe binding to the view dialog_remove_invite_user.xml. */
@SuppressWarnings("unused")
public final class DialogRemoveInviteUserBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull
    public final TextView blockButton;

  /**
   * Holds the root itself rather than a child, since the layout's root carries this id.
   */
  @NonNull
    public final LinearLayout mainLayout;

  @NonNull
    public final TextView removeButton;

  @NonNull
    public final TextView removeInviteDesc;

  @NonNull
    public final TextView reportButton;

  private DialogRemoveInviteUserBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView blockButton,
      @NonNull LinearLayout mainLayout,
      @NonNull TextView removeButton,
      @NonNull TextView removeInviteDesc,
      @NonNull TextView reportButton) {
    this.rootView = rootView;
    this.blockButton = blockButton;
    this.mainLayout = mainLayout;
    this.removeButton = removeButton;
    this.removeInviteDesc = removeInviteDesc;
    this.reportButton = reportButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemoveInviteUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemoveInviteUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes the root's layout params here. Attaching is done by addView below, so
    // attachToParent true requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_remove_invite_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemoveInviteUserBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
        id = R.id.blockButton;
      TextView blockButton = ViewBindings.findChildViewById(rootView, id);
      if (blockButton == null) {
        break missingId;
      }

      // No lookup and no null check: the root is the view with this id, so the cast cannot miss
      // it. A root of another type would still throw ClassCastException.
      LinearLayout mainLayout = (LinearLayout) rootView;

        id = R.id.removeButton;
      TextView removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

        id = R.id.remove_invite_desc;
      TextView removeInviteDesc = ViewBindings.findChildViewById(rootView, id);
      if (removeInviteDesc == null) {
        break missingId;
      }

        id = R.id.reportButton;
      TextView reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      return new DialogRemoveInviteUserBinding((LinearLayout) rootView, blockButton, mainLayout,
          removeButton, removeInviteDesc, reportButton);
    }
    // id still holds the failing lookup. With removeButton absent, for example, the message ends
    // in a name like package:id/removeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
