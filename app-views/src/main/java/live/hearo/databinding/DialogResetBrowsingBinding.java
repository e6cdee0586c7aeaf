/*
 * Binds dialog_reset_browsing, a RelativeLayout root holding one TextView with id resetButton.
 * Both inflate overloads pass the inflated root to bind, which looks the button up and throws a
 * NullPointerException naming the id when it is absent.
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

/** An immutable representation of a type safe binding to the view dialog_reset_browsing.xml. */
@SuppressWarnings("unused")
public final class DialogResetBrowsingBinding implements ViewBinding {

  @NonNull private final RelativeLayout rootView;

  @NonNull
    public final TextView resetButton;

  private DialogResetBrowsingBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView resetButton) {
    this.rootView = rootView;
    this.resetButton = resetButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogResetBrowsingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResetBrowsingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root gets layout params from parent. Passing
    // attachToParent true with a null parent would fail at addView.
    View root = inflater.inflate(R.layout.dialog_reset_browsing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResetBrowsingBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
        id = R.id.resetButton;
      TextView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a RelativeLayout; any other type throws
      // ClassCastException.
      return new DialogResetBrowsingBinding((RelativeLayout) rootView, resetButton);
    }
    // Reached only through the break, with id set to R.id.resetButton, the single required child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
