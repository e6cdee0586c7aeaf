/*
 * Binds dialog_restore_default: a RelativeLayout root and a TextView with id restoreButton beneath
 * it. Either inflate overload hands the inflated root to bind. bind returns the binding when the
 * button is present and otherwise throws a NullPointerException naming the missing id.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/** An immutable representation of a type safe binding to the view dialog_restore_default.xml. */
@SuppressWarnings("unused")
public final class DialogRestoreDefaultBinding implements ViewBinding {

  @NonNull private final RelativeLayout rootView;

  @NonNull
    public final TextView restoreButton;

  private DialogRestoreDefaultBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView restoreButton) {
    this.rootView = rootView;
    this.restoreButton = restoreButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRestoreDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRestoreDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while leaving attachment to the addView below still lets the inflater size
    // the root for that parent. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_restore_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRestoreDefaultBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
        id = R.id.restoreButton;
      TextView restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      // Casting the root requires dialog_restore_default's top element to be a RelativeLayout,
      // else ClassCastException.
      return new DialogRestoreDefaultBinding((RelativeLayout) rootView, restoreButton);
    }
    // Only restoreButton can be missing, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
