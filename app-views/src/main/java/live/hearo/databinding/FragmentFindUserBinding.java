/*
 * Binds the find-user layout, a LinearLayout root with four required children. inflate builds the
 * view tree and passes it to bind. bind finds close_button, hint_field, user_name_field and
 * user_not_found_view in that order and throws on the first one absent. parentLayout is taken from
 * the root directly.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentFindUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView hintField;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final EditText userNameField;

  @NonNull
  public final TextView userNotFoundView;

  private FragmentFindUserBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton,
      @NonNull TextView hintField, @NonNull LinearLayout parentLayout,
      @NonNull EditText userNameField, @NonNull TextView userNotFoundView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.hintField = hintField;
    this.parentLayout = parentLayout;
    this.userNameField = userNameField;
    this.userNotFoundView = userNotFoundView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFindUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so there are no container layout parameters and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFindUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached in every case so that bind receives the layout root; when
    // attachToParent is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_find_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFindUserBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the exception below.
    int id;
    // Because id is set before each search, a break leaves it holding the id that was not found.
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.hint_field;
      TextView hintField = ViewBindings.findChildViewById(rootView, id);
      if (hintField == null) {
        break missingId;
      }

      // The root doubles as parentLayout, so this step has no lookup or null check; a root that is
      // not a LinearLayout fails here with a ClassCastException.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.user_name_field;
      EditText userNameField = ViewBindings.findChildViewById(rootView, id);
      if (userNameField == null) {
        break missingId;
      }

      id = R.id.user_not_found_view;
      TextView userNotFoundView = ViewBindings.findChildViewById(rootView, id);
      if (userNotFoundView == null) {
        break missingId;
      }

      return new FragmentFindUserBinding((LinearLayout) rootView, closeButton, hintField,
          parentLayout, userNameField, userNotFoundView);
    }
    // Maps the recorded id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
