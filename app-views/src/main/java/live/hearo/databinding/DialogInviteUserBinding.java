/*
 * Binds a view tree inflated from dialog_invite_user, whose root is a RelativeLayout, to eleven
 * final fields: five TextViews, four plain Views and the root. Either inflate overload creates the
 * tree and hands it to bind. bind looks up ten children in a fixed order and builds the binding
 * only when all ten exist; otherwise it throws a NullPointerException naming the first id it could
 * not find. The fields never change after construction.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogInviteUserBinding implements androidx.viewbinding.ViewBinding {

	/**
	 * Unlike the LinearLayout bindings, no public field aliases the root, so getRoot is the only
	 * way to reach it.
	 */
	@NonNull
  private final android.widget.RelativeLayout rootView;

	@NonNull
  public final android.widget.TextView friendButton;

	@NonNull
  public final android.widget.TextView inviteButton;

	@NonNull
  public final android.widget.TextView joinButton;

	/**
	 * Typed as plain View, so the lookup accepts any view class carrying this id. The same holds
	 * for the other three line fields.
	 */
	@NonNull
  public final android.view.View lineFriend;

	@NonNull
  public final android.view.View lineInvite;

	@NonNull
  public final android.view.View lineJoin;

	@NonNull
  public final android.view.View lineRevoke;

	@NonNull
  public final android.widget.TextView revokeButton;

	@NonNull
  public final android.widget.TextView tvDescription;

	@NonNull
  public final android.widget.TextView tvTitle;

 /**
  * Private, so instances exist only through bind. Callers cannot supply null fields, because bind
  * passes only views it has already checked.
  */
 private DialogInviteUserBinding(@NonNull android.widget.RelativeLayout rootView, @NonNull android.widget.TextView friendButton, @NonNull android.widget.TextView inviteButton, @NonNull android.widget.TextView joinButton, @NonNull android.view.View lineFriend, @NonNull android.view.View lineInvite, @NonNull android.view.View lineJoin, @NonNull android.view.View lineRevoke, @NonNull android.widget.TextView revokeButton, @NonNull android.widget.TextView tvDescription, @NonNull android.widget.TextView tvTitle) {
  this.rootView = rootView;
  this.friendButton = friendButton;
  this.inviteButton = inviteButton;
  this.joinButton = joinButton;
  this.lineFriend = lineFriend;
  this.lineInvite = lineInvite;
  this.lineJoin = lineJoin;
  this.lineRevoke = lineRevoke;
  this.revokeButton = revokeButton;
  this.tvDescription = tvDescription;
  this.tvTitle = tvTitle;
 }

 @Override
 @NonNull
 public android.widget.RelativeLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogInviteUserBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * parent may be null only when attachToParent is false, since the attach branch calls addView on
  * it.
  */
 @NonNull
 public static DialogInviteUserBinding inflate(@NonNull LayoutInflater inflater,
   @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflating with attachToRoot false and attaching manually means the returned root is the
  // inflated view itself, not the parent, which is what bind expects.
  android.view.View root = inflater.inflate(R.layout.dialog_invite_user, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * Only descendants under rootView are searched, and lookups stop at the first gap. For example,
  * if revokeButton and tvTitle are both absent, only revokeButton is reported.
  */
 @NonNull
 public static DialogInviteUserBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   // id is reassigned before every lookup, so that when the block breaks, the code below can name
   // the failed view.
   id = R.id.friendButton;
   android.widget.TextView friendButton = ViewBindings.findChildViewById(rootView, id);
   if (friendButton == null) {
    break missingId;
   }

   id = R.id.inviteButton;
   android.widget.TextView inviteButton = ViewBindings.findChildViewById(rootView, id);
   if (inviteButton == null) {
    break missingId;
   }

   id = R.id.joinButton;
   android.widget.TextView joinButton = ViewBindings.findChildViewById(rootView, id);
   if (joinButton == null) {
    break missingId;
   }

   id = R.id.lineFriend;
   android.view.View lineFriend = ViewBindings.findChildViewById(rootView, id);
   if (lineFriend == null) {
    break missingId;
   }

   id = R.id.lineInvite;
   android.view.View lineInvite = ViewBindings.findChildViewById(rootView, id);
   if (lineInvite == null) {
    break missingId;
   }

   id = R.id.lineJoin;
   android.view.View lineJoin = ViewBindings.findChildViewById(rootView, id);
   if (lineJoin == null) {
    break missingId;
   }

   id = R.id.lineRevoke;
   android.view.View lineRevoke = ViewBindings.findChildViewById(rootView, id);
   if (lineRevoke == null) {
    break missingId;
   }

   id = R.id.revokeButton;
   android.widget.TextView revokeButton = ViewBindings.findChildViewById(rootView, id);
   if (revokeButton == null) {
    break missingId;
   }

   id = R.id.tvDescription;
   android.widget.TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
   if (tvDescription == null) {
    break missingId;
   }

   id = R.id.tvTitle;
   android.widget.TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
   if (tvTitle == null) {
    break missingId;
   }

   // The root is cast only here, after all ten lookups succeed; a root that is not a
   // RelativeLayout fails with ClassCastException rather than the missing-id error.
   return new DialogInviteUserBinding((android.widget.RelativeLayout) rootView, friendButton,
     inviteButton, joinButton, lineFriend, lineInvite, lineJoin, lineRevoke, revokeButton,
     tvDescription, tvTitle);
  }
  // Reached only by a break, so id always names a view that was actually looked up and came back
  // null.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
