/*
 * Binds the chat text item layout: it inflates or receives a root, finds the text, time, avatar
 * and name views, and keeps them with the root. The root LinearLayout is stored twice, once as
 * rootView behind getRoot and once as the public parentLayout, so both refer to the same view.
 * Lookups run in a fixed order, and the first missing id ends binding with a NullPointerException.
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
import live.hearo.Widgets.CircleImageView;

/**
 * Holds the views of R.layout.item_chat_message that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root, set in bind by casting rootView rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  private ItemChatMessageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout parentLayout, @NonNull TextView tvText, @NonNull TextView tvTime, @NonNull CircleImageView userImage, @NonNull TextView userName) {
    this.rootView = rootView;
    this.parentLayout = parentLayout;
    this.tvText = tvText;
    this.tvTime = tvTime;
    this.userImage = userImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the new root gets no layout parameters from a container until one
   * adds it.
   */
  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below rather than done by the inflater.
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type fails with ClassCastException
      // even when every child exists.
      LinearLayout parentLayout = (LinearLayout) rootView;

      // id records the current lookup so the code after this block can name whichever view caused
      // the break; tvText is checked first.
      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.userImage;
      CircleImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and again as parentLayout.
      return new ItemChatMessageBinding((LinearLayout) rootView, parentLayout, tvText, tvTime, userImage, userName);
    }
    // Reached only by a break; the missing id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
