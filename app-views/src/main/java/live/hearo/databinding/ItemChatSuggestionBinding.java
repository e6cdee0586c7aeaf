/*
 * Binds the chat suggestion item layout, the widest of these chat items, with an image, channel,
 * description, message and time text, plus the sender's avatar and name. Either inflate overload
 * creates the root and passes it to bind, which is also usable on an existing view. The seven
 * child lookups run one after another; all must succeed before the private constructor runs, so
 * every public field is non-null once an instance exists.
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
import live.hearo.Widgets.CircleImageView;

/**
 * Holds the views of R.layout.item_chat_suggestion that the code uses.
 */
public final class ItemChatSuggestionBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final TextView userName;

  /**
   * Takes the views in the same order bind finds them; only bind calls it.
   */
  private ItemChatSuggestionBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView, @NonNull TextView tvChannel, @NonNull TextView tvDescription, @NonNull TextView tvMessage, @NonNull TextView tvTime, @NonNull CircleImageView userImage, @NonNull TextView userName) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.tvChannel = tvChannel;
    this.tvDescription = tvDescription;
    this.tvMessage = tvMessage;
    this.tvTime = tvTime;
    this.userImage = userImage;
    this.userName = userName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is created without attaching so that addView below is the only place it joins parent.
   */
  @NonNull
  public static ItemChatSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chat_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatSuggestionBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out with id still holding the id just tried, and the code after
    // this block reports it.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tvChannel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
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

      // If the first six lookups succeed and only userName is missing, id is R.id.userName when
      // the break happens, so the message ends with id/userName.
      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Throws ClassCastException here if the inflated root is not a LinearLayout.
      return new ItemChatSuggestionBinding((LinearLayout) rootView, imageView, tvChannel, tvDescription, tvMessage, tvTime, userImage, userName);
    }
    // Converts the int id to its full resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
