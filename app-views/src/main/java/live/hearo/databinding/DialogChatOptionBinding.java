/*
 * Inflates or binds R.layout.dialog_chat_option and fetches its copy, delete and edit buttons as
 * TextViews, all required. bind tries them in that order and throws a NullPointerException naming
 * the first one absent.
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
 * Holds the views of R.layout.dialog_chat_option that the code uses.
 */
public final class DialogChatOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView copyButton;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final TextView editButton;

  private DialogChatOptionBinding(@NonNull LinearLayout rootView, @NonNull TextView copyButton, @NonNull TextView deleteButton, @NonNull TextView editButton) {
    this.rootView = rootView;
    this.copyButton = copyButton;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChatOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChatOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToRoot false so it hands back the layout root itself; attaching,
    // when asked, happens on the next lines.
    View root = inflater.inflate(R.layout.dialog_chat_option, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChatOptionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a null result breaks out of this block with id naming
    // the absent view.
    missingId: {
      id = R.id.copyButton;
      // The lookup searches below rootView by id. A view of another type under this id would fail
      // the TextView assignment.
      TextView copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      TextView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so the layout's root must be one.
      return new DialogChatOptionBinding((LinearLayout) rootView, copyButton, deleteButton, editButton);
    }
    // getResourceName turns the numeric id into a name of the form package:id/name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
