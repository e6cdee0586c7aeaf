/*
 * Holds typed references to the views of an inflated dialog_invite tree: three TextViews plus the
 * root LinearLayout, exposed twice as getRoot and parentLayout. Callers inflate through either
 * inflate overload, or pass an existing tree to bind. bind verifies each required id before it
 * constructs the binding, and it fails with the name of the first id it cannot find.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogInviteBinding implements androidx.viewbinding.ViewBinding {

	@NonNull
  private final android.widget.LinearLayout rootView;

	@NonNull
  public final android.widget.TextView inviteButton;

	@NonNull
  public final android.widget.TextView inviteDesc;

	@NonNull
  public final android.widget.TextView inviteHeading;

	/**
	 * Not looked up: bind assigns the root view here, so parentLayout and getRoot return the same
	 * object.
	 */
	@NonNull
  public final android.widget.LinearLayout parentLayout;

 private DialogInviteBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView inviteButton, @NonNull android.widget.TextView inviteDesc, @NonNull android.widget.TextView inviteHeading, @NonNull android.widget.LinearLayout parentLayout) {
  this.rootView = rootView;
  this.inviteButton = inviteButton;
  this.inviteDesc = inviteDesc;
  this.inviteHeading = inviteHeading;
  this.parentLayout = parentLayout;
 }

 @Override
 @NonNull
 public android.widget.LinearLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogInviteBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * With attachToParent true and a null parent, addView throws. The single-argument overload avoids
  * this by passing null and false.
  */
 @NonNull
 public static DialogInviteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot is fixed at false here, so a tree is never attached twice; the conditional
  // addView below is the only attach path.
  android.view.View root = inflater.inflate(R.layout.dialog_invite, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * The lookups run in the order button, desc, heading, and the first one that is missing ends the
  * method with an exception.
  */
 @NonNull
 public static DialogInviteBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.invite_button;
   android.widget.TextView inviteButton = ViewBindings.findChildViewById(rootView, id);
   if (inviteButton == null) {
    break missingId;
   }

   id = R.id.invite_desc;
   android.widget.TextView inviteDesc = ViewBindings.findChildViewById(rootView, id);
   if (inviteDesc == null) {
    break missingId;
   }

   id = R.id.invite_heading;
   android.widget.TextView inviteHeading = ViewBindings.findChildViewById(rootView, id);
   if (inviteHeading == null) {
    break missingId;
   }

   // The cast runs only after all three TextViews are found, so a missing child is reported before
   // the root's type is ever checked.
   android.widget.LinearLayout parentLayout = (android.widget.LinearLayout) rootView;

   return new DialogInviteBinding((android.widget.LinearLayout) rootView, inviteButton,
     inviteDesc, inviteHeading, parentLayout);
  }
  // getResourceName returns the full resource name of the failed id, for example one ending in
  // id/invite_desc when only that view is absent.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
