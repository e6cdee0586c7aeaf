/*
 * Binds the contact list item: a LinearLayout root with the contact's name, phone number and a
 * CheckBox for selecting it. The root is kept twice, privately for getRoot and publicly as
 * parentLayout, so both point at one view. inflate passes the new root to bind, which looks up the
 * three children in order and throws a NullPointerException naming the first one it cannot find.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * Holds the views of R.layout.item_contact that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same view as rootView, cast in bind rather than found by id.
   */
  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final TextView phoneNumber;

  /**
   * A plain CheckBox; this class only holds it and does not read or set its checked state.
   */
  @NonNull
  public final CheckBox selectCheckBox;

  @NonNull
  public final TextView userName;

  private ItemContactBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout parentLayout, @NonNull TextView phoneNumber, @NonNull CheckBox selectCheckBox, @NonNull TextView userName) {
    this.rootView = rootView;
    this.parentLayout = parentLayout;
    this.phoneNumber = phoneNumber;
    this.selectCheckBox = selectCheckBox;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches here; attaching happens through addView, which needs a non-null
   * parent.
   */
  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before the lookups, so a root that is not a LinearLayout fails with
      // ClassCastException first.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.phoneNumber;
      TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      // If phoneNumber exists but selectCheckBox does not, the break leaves id here and the
      // message names selectCheckBox.
      id = R.id.selectCheckBox;
      CheckBox selectCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (selectCheckBox == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // rootView fills both the root and parentLayout slots.
      return new ItemContactBinding((LinearLayout) rootView, parentLayout, phoneNumber, selectCheckBox, userName);
    }
    // getResourceName gives the full id name shown in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
