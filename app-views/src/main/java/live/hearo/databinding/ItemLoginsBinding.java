/*
 * Wraps the login-row layout: the root LinearLayout, also published as parentLayout, a thumbnail
 * image, a name label, and two tick images. inflate inflates item_logins, adds it to the parent
 * only on request, and calls bind. bind finds loginThumbnail, name, tickIcon and tickNextIcon in
 * that order, and throws NullPointerException with the resource name of the first one it cannot
 * find.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.item_logins that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemLoginsBinding implements ViewBinding {
  /**
   * What getRoot returns, also exposed as parentLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView loginThumbnail;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final ImageView tickIcon;

  @NonNull
  public final ImageView tickNextIcon;

  private ItemLoginsBinding(@NonNull LinearLayout rootView, @NonNull ImageView loginThumbnail, @NonNull TextView name, @NonNull LinearLayout parentLayout, @NonNull ImageView tickIcon, @NonNull ImageView tickNextIcon) {
    this.rootView = rootView;
    this.loginThumbnail = loginThumbnail;
    this.name = name;
    this.parentLayout = parentLayout;
    this.tickIcon = tickIcon;
    this.tickNextIcon = tickNextIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoginsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoginsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false; addView below attaches, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_logins, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoginsBinding bind(@NonNull View rootView) {
    // The id being searched for, kept so a failed lookup can be reported by name.
    int id;
    // Every null lookup exits through the label. A row with tickIcon but no tickNextIcon fails
    // with id equal to R.id.tickNextIcon, at the last check.
    missingId: {
      id = R.id.loginThumbnail;
      ImageView loginThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (loginThumbnail == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Cast of the root; it throws ClassCastException if the root is not a LinearLayout.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.tickIcon;
      ImageView tickIcon = ViewBindings.findChildViewById(rootView, id);
      if (tickIcon == null) {
        break missingId;
      }

      id = R.id.tickNextIcon;
      ImageView tickNextIcon = ViewBindings.findChildViewById(rootView, id);
      if (tickNextIcon == null) {
        break missingId;
      }

      return new ItemLoginsBinding((LinearLayout) rootView, loginThumbnail, name, parentLayout, tickIcon, tickNextIcon);
    }
    // Gives the missing id's resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
