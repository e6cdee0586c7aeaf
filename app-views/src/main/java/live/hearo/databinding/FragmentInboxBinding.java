/*
 * Gives typed access to the views of the fragment_inbox layout, so callers reach them without
 * repeated findViewById calls. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up each required child by id and returns a binding, or throws an exception that
 * names the first id it could not find. The root must be a ConstraintLayout, and it is exposed
 * both by getRoot and as parentLayout, so the two are the same object.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentInboxBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind passes this same object in again as
   * parentLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final RelativeLayout chatEditLayout;

  @NonNull
  public final EditText chatEditText;

  @NonNull
  public final ImageView communityInfo;

  @NonNull
  public final ImageView emojiIcon;

  @NonNull
  public final RecyclerView emojiRecyclerView;

  /**
   * Filled from the id inbox_recyclerView. The field uses the camel-case form, so the layout has
   * to be searched with the underscore spelling.
   */
  @NonNull
  public final RecyclerView inboxRecyclerView;

  @NonNull
  public final RelativeLayout lvCommunityInfo;

  @NonNull
  public final RelativeLayout lvEmoji;

  /**
   * Not found by id: it is the view handed to bind, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final ImageView photoLibraryButton;

  @NonNull
  public final ImageView sendButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final RelativeLayout shareLinkLayout;

  @NonNull
  public final TextView shareLinkText;

  @NonNull
  public final TextView tvEventName;

  /**
   * Private, so instances come only from bind, which has already null-checked every looked-up
   * view. Because of that check, every field of a returned binding is non-null.
   */
  private FragmentInboxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomLayout, @NonNull RelativeLayout chatEditLayout,
      @NonNull EditText chatEditText, @NonNull ImageView communityInfo,
      @NonNull ImageView emojiIcon, @NonNull RecyclerView emojiRecyclerView,
      @NonNull RecyclerView inboxRecyclerView, @NonNull RelativeLayout lvCommunityInfo,
      @NonNull RelativeLayout lvEmoji, @NonNull ConstraintLayout parentLayout,
      @NonNull ImageView photoLibraryButton, @NonNull ImageView sendButton,
      @NonNull ImageView shareButton, @NonNull RelativeLayout shareLinkLayout,
      @NonNull TextView shareLinkText, @NonNull TextView tvEventName) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.chatEditLayout = chatEditLayout;
    this.chatEditText = chatEditText;
    this.communityInfo = communityInfo;
    this.emojiIcon = emojiIcon;
    this.emojiRecyclerView = emojiRecyclerView;
    this.inboxRecyclerView = inboxRecyclerView;
    this.lvCommunityInfo = lvCommunityInfo;
    this.lvEmoji = lvEmoji;
    this.parentLayout = parentLayout;
    this.photoLibraryButton = photoLibraryButton;
    this.sendButton = sendButton;
    this.shareButton = shareButton;
    this.shareLinkLayout = shareLinkLayout;
    this.shareLinkText = shareLinkText;
    this.tvEventName = tvEventName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInboxBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build layout params for the root from a container type.
    // They are set only once the root is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. Attaching stays false so
    // that inflate returns the layout root itself, not the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_inbox, parent, false);
    // Passing attachToParent as true needs a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a view that already holds this layout and was inflated elsewhere. Lookups run
   * in field order, so if both bottomLayout and sendButton are absent, the message names
   * bottomLayout.
   */
  @NonNull
  public static FragmentInboxBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.chatEditLayout;
      RelativeLayout chatEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatEditLayout == null) {
        break missingId;
      }

      id = R.id.chatEditText;
      EditText chatEditText = ViewBindings.findChildViewById(rootView, id);
      if (chatEditText == null) {
        break missingId;
      }

      id = R.id.communityInfo;
      ImageView communityInfo = ViewBindings.findChildViewById(rootView, id);
      if (communityInfo == null) {
        break missingId;
      }

      id = R.id.emojiIcon;
      ImageView emojiIcon = ViewBindings.findChildViewById(rootView, id);
      if (emojiIcon == null) {
        break missingId;
      }

      id = R.id.emojiRecyclerView;
      RecyclerView emojiRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (emojiRecyclerView == null) {
        break missingId;
      }

      id = R.id.inbox_recyclerView;
      RecyclerView inboxRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (inboxRecyclerView == null) {
        break missingId;
      }

      id = R.id.lvCommunityInfo;
      RelativeLayout lvCommunityInfo = ViewBindings.findChildViewById(rootView, id);
      if (lvCommunityInfo == null) {
        break missingId;
      }

      id = R.id.lvEmoji;
      RelativeLayout lvEmoji = ViewBindings.findChildViewById(rootView, id);
      if (lvEmoji == null) {
        break missingId;
      }

      // The root is taken as parentLayout instead of being looked up. If the root is not a
      // ConstraintLayout, the cast throws ClassCastException, but only after the nine lookups
      // above have passed.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.photoLibraryButton;
      ImageView photoLibraryButton = ViewBindings.findChildViewById(rootView, id);
      if (photoLibraryButton == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shareLinkLayout;
      RelativeLayout shareLinkLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkLayout == null) {
        break missingId;
      }

      id = R.id.shareLinkText;
      TextView shareLinkText = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkText == null) {
        break missingId;
      }

      id = R.id.tvEventName;
      TextView tvEventName = ViewBindings.findChildViewById(rootView, id);
      if (tvEventName == null) {
        break missingId;
      }

      // parentLayout fills both the rootView slot and the parentLayout slot, because both refer to
      // the view passed in.
      return new FragmentInboxBinding(parentLayout, bottomLayout, chatEditLayout,
          chatEditText, communityInfo, emojiIcon, emojiRecyclerView, inboxRecyclerView,
          lvCommunityInfo, lvEmoji, parentLayout, photoLibraryButton, sendButton,
          shareButton, shareLinkLayout, shareLinkText, tvEventName);
    }
    // Reached only through a break, since success returns inside the block. getResourceName gives
    // the full name, in the form package:id/sendButton, so the message names the view rather than
    // its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
