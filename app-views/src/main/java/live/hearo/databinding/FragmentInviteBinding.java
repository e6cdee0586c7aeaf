/*
 * Gives typed access to the labels, lists and share controls of the fragment_invite layout, whose
 * root is a NestedScrollView. Callers either go through one of the two inflate methods or hand an
 * existing view straight to bind, and both paths end in bind. bind resolves eighteen children by
 * id and stops at the first one that is absent, throwing an exception with its resource name.
 * parentLayout and getRoot return the same scroll view, and all references are final, set once by
 * the private constructor.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentInviteBinding implements ViewBinding {
  /**
   * The scroll view at the top of the layout. bind also stores this same object as parentLayout.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView addFriend;

  @NonNull
  public final LinearLayout addFriendLayout;

  @NonNull
  public final TextView friendsLabel;

  @NonNull
  public final RecyclerView friendsRecyclerView;

  @NonNull
  public final TextView inviteNewFriend;

  @NonNull
  public final RecyclerView inviteRecyclerView;

  @NonNull
  public final LinearLayout lvAddFriend;

  @NonNull
  public final LinearLayout lvInviteNewFriend;

  /**
   * Not found by id: it is the view handed to bind, cast to NestedScrollView, so it is identical
   * to rootView.
   */
  @NonNull
  public final NestedScrollView parentLayout;

  /**
   * Filled from the id party_privacy. The field name is its camel-case form.
   */
  @NonNull
  public final TextView partyPrivacy;

  @NonNull
  public final TextView pendingLabel;

  @NonNull
  public final RelativeLayout pendingLabelLayout;

  @NonNull
  public final RecyclerView pendingRecyclerView;

  /**
   * Filled from the id recent_label. The underscore spelling is what the layout uses.
   */
  @NonNull
  public final TextView recentLabel;

  /**
   * Spelled with a lowercase v, matching its id recentRecyclerview, unlike the other RecyclerView
   * fields here.
   */
  @NonNull
  public final RecyclerView recentRecyclerview;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final RelativeLayout shareLinkLayout;

  @NonNull
  public final TextView shareLinkText;

  @NonNull
  public final TextView showAll;

  /**
   * Private, so a binding is built only by bind, after every lookup has returned a non-null view.
   * Arguments are stored in the same order as the fields are declared.
   */
  private FragmentInviteBinding(@NonNull NestedScrollView rootView, @NonNull TextView addFriend,
      @NonNull LinearLayout addFriendLayout, @NonNull TextView friendsLabel,
      @NonNull RecyclerView friendsRecyclerView, @NonNull TextView inviteNewFriend,
      @NonNull RecyclerView inviteRecyclerView, @NonNull LinearLayout lvAddFriend,
      @NonNull LinearLayout lvInviteNewFriend, @NonNull NestedScrollView parentLayout,
      @NonNull TextView partyPrivacy, @NonNull TextView pendingLabel,
      @NonNull RelativeLayout pendingLabelLayout, @NonNull RecyclerView pendingRecyclerView,
      @NonNull TextView recentLabel, @NonNull RecyclerView recentRecyclerview,
      @NonNull ImageView shareButton, @NonNull RelativeLayout shareLinkLayout,
      @NonNull TextView shareLinkText, @NonNull TextView showAll) {
    this.rootView = rootView;
    this.addFriend = addFriend;
    this.addFriendLayout = addFriendLayout;
    this.friendsLabel = friendsLabel;
    this.friendsRecyclerView = friendsRecyclerView;
    this.inviteNewFriend = inviteNewFriend;
    this.inviteRecyclerView = inviteRecyclerView;
    this.lvAddFriend = lvAddFriend;
    this.lvInviteNewFriend = lvInviteNewFriend;
    this.parentLayout = parentLayout;
    this.partyPrivacy = partyPrivacy;
    this.pendingLabel = pendingLabel;
    this.pendingLabelLayout = pendingLabelLayout;
    this.pendingRecyclerView = pendingRecyclerView;
    this.recentLabel = recentLabel;
    this.recentRecyclerview = recentRecyclerview;
    this.shareButton = shareButton;
    this.shareLinkLayout = shareLinkLayout;
    this.shareLinkText = shareLinkText;
    this.showAll = showAll;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInviteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root gets no layout params from a parent type until it
    // is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params. Attaching stays false so that inflate
    // returns the scroll view itself, which bind expects as its argument.
    View root = inflater.inflate(R.layout.fragment_invite, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, from addFriend through showAll. If several ids are missing, only
   * the earliest one in that order is reported.
   */
  @NonNull
  public static FragmentInviteBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.addFriend;
      TextView addFriend = ViewBindings.findChildViewById(rootView, id);
      if (addFriend == null) {
        break missingId;
      }

      id = R.id.addFriendLayout;
      LinearLayout addFriendLayout = ViewBindings.findChildViewById(rootView, id);
      if (addFriendLayout == null) {
        break missingId;
      }

      id = R.id.friendsLabel;
      TextView friendsLabel = ViewBindings.findChildViewById(rootView, id);
      if (friendsLabel == null) {
        break missingId;
      }

      id = R.id.friendsRecyclerView;
      RecyclerView friendsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (friendsRecyclerView == null) {
        break missingId;
      }

      id = R.id.inviteNewFriend;
      TextView inviteNewFriend = ViewBindings.findChildViewById(rootView, id);
      if (inviteNewFriend == null) {
        break missingId;
      }

      id = R.id.inviteRecyclerView;
      RecyclerView inviteRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (inviteRecyclerView == null) {
        break missingId;
      }

      id = R.id.lvAddFriend;
      LinearLayout lvAddFriend = ViewBindings.findChildViewById(rootView, id);
      if (lvAddFriend == null) {
        break missingId;
      }

      id = R.id.lvInviteNewFriend;
      LinearLayout lvInviteNewFriend = ViewBindings.findChildViewById(rootView, id);
      if (lvInviteNewFriend == null) {
        break missingId;
      }

      // The cast runs after the first eight lookups. A root that is not a NestedScrollView
      // therefore fails with ClassCastException only if those eight views exist, and with the
      // missing-view error otherwise.
      NestedScrollView parentLayout = (NestedScrollView) rootView;

      // The id party_privacy differs in spelling from the field partyPrivacy, so a rename in the
      // layout has to update this reference.
      id = R.id.party_privacy;
      TextView partyPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (partyPrivacy == null) {
        break missingId;
      }

      id = R.id.pendingLabel;
      TextView pendingLabel = ViewBindings.findChildViewById(rootView, id);
      if (pendingLabel == null) {
        break missingId;
      }

      id = R.id.pendingLabelLayout;
      RelativeLayout pendingLabelLayout = ViewBindings.findChildViewById(rootView, id);
      if (pendingLabelLayout == null) {
        break missingId;
      }

      id = R.id.pendingRecyclerView;
      RecyclerView pendingRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pendingRecyclerView == null) {
        break missingId;
      }

      id = R.id.recent_label;
      TextView recentLabel = ViewBindings.findChildViewById(rootView, id);
      if (recentLabel == null) {
        break missingId;
      }

      id = R.id.recentRecyclerview;
      RecyclerView recentRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recentRecyclerview == null) {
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

      id = R.id.showAll;
      TextView showAll = ViewBindings.findChildViewById(rootView, id);
      if (showAll == null) {
        break missingId;
      }

      // The root is cast again here for the rootView slot. The result is the same object as
      // parentLayout.
      return new FragmentInviteBinding((NestedScrollView) rootView, addFriend, addFriendLayout,
          friendsLabel, friendsRecyclerView, inviteNewFriend, inviteRecyclerView, lvAddFriend,
          lvInviteNewFriend, parentLayout, partyPrivacy, pendingLabel, pendingLabelLayout,
          pendingRecyclerView, recentLabel, recentRecyclerview, shareButton, shareLinkLayout,
          shareLinkText, showAll);
    }
    // Only a break reaches this point, because a complete lookup returns from inside the block.
    // The id left in id is the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
