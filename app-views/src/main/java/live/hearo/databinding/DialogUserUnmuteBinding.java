/*
 * Binds dialog_user_unmute: a LinearLayout root, also exposed as mainLayout, and four TextViews
 * with ids stayMuteButton, tvDescription, tvTitle and unmuteButton. bind takes mainLayout from the
 * root first, then looks up the four children in that order and throws on the first one missing,
 * naming its id. The inflate overloads only produce the root for bind.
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

/** An immutable representation of a type safe binding to the view dialog_user_unmute.xml. */
@SuppressWarnings("unused")
public final class DialogUserUnmuteBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  /**
   * The same object as rootView, since the layout's root carries the mainLayout id.
   */
  @NonNull
    public final LinearLayout mainLayout;

  @NonNull
    public final TextView stayMuteButton;

  @NonNull
    public final TextView tvDescription;

  @NonNull
    public final TextView tvTitle;

  @NonNull
    public final TextView unmuteButton;

  private DialogUserUnmuteBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout mainLayout,
      @NonNull TextView stayMuteButton,
      @NonNull TextView tvDescription,
      @NonNull TextView tvTitle,
      @NonNull TextView unmuteButton) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.stayMuteButton = stayMuteButton;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
    this.unmuteButton = unmuteButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserUnmuteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserUnmuteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent serves only to give the root fitting layout params. addView below attaches it, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_user_unmute, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserUnmuteBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
      // Comes first here and needs no lookup, because the root is the mainLayout view. A root of
      // another type throws ClassCastException before any id is set.
      LinearLayout mainLayout = (LinearLayout) rootView;

        id = R.id.stayMuteButton;
      TextView stayMuteButton = ViewBindings.findChildViewById(rootView, id);
      if (stayMuteButton == null) {
        break missingId;
      }

        id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

        id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

        id = R.id.unmuteButton;
      TextView unmuteButton = ViewBindings.findChildViewById(rootView, id);
      if (unmuteButton == null) {
        break missingId;
      }

      return new DialogUserUnmuteBinding((LinearLayout) rootView, mainLayout, stayMuteButton,
          tvDescription, tvTitle, unmuteButton);
    }
    // Example: if tvDescription and unmuteButton are both absent, the search stops at
    // tvDescription. id is then R.id.tvDescription, and only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
