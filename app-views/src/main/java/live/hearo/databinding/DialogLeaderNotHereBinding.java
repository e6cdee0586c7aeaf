/*
 * Gives typed access to a view tree inflated from dialog_leader_not_here: three TextViews plus its
 * LinearLayout root, which is exposed both as getRoot and as mainLayout. The inflate overloads
 * create the tree, optionally attach it to a parent, and delegate to bind. bind is the single
 * place that checks the required ids and calls the private constructor.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogLeaderNotHereBinding implements androidx.viewbinding.ViewBinding {

	@NonNull
  private final android.widget.LinearLayout rootView;

	@NonNull
  public final android.widget.TextView desc;

	@NonNull
  public final android.widget.TextView leaveParty;

	/**
	 * Refers to the root view itself, not a child, so changes made through it show up on getRoot.
	 */
	@NonNull
  public final android.widget.LinearLayout mainLayout;

	@NonNull
  public final android.widget.TextView waitForLeader;

 private DialogLeaderNotHereBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView desc, @NonNull android.widget.TextView leaveParty, @NonNull android.widget.LinearLayout mainLayout, @NonNull android.widget.TextView waitForLeader) {
  this.rootView = rootView;
  this.desc = desc;
  this.leaveParty = leaveParty;
  this.mainLayout = mainLayout;
  this.waitForLeader = waitForLeader;
 }

 @Override
 @NonNull
 public android.widget.LinearLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogLeaderNotHereBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * A true attachToParent requires a non-null parent, because addView is called on it without a
  * check.
  */
 @NonNull
 public static DialogLeaderNotHereBinding inflate(@NonNull LayoutInflater inflater,
   @Nullable ViewGroup parent, boolean attachToParent) {
  // The parent is passed for layout params only; attachToRoot stays false so that the inflated
  // root, not the parent, reaches bind.
  android.view.View root = inflater.inflate(R.layout.dialog_leader_not_here, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * Checks desc, then leave_party, then wait_for_leader, and throws for the first one missing. A
  * returned binding has all five fields non-null.
  */
 @NonNull
 public static DialogLeaderNotHereBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.desc;
   android.widget.TextView desc = ViewBindings.findChildViewById(rootView, id);
   if (desc == null) {
    break missingId;
   }

   id = R.id.leave_party;
   android.widget.TextView leaveParty = ViewBindings.findChildViewById(rootView, id);
   if (leaveParty == null) {
    break missingId;
   }

   // Sits between lookups but changes nothing in id, so a later failure still reports
   // wait_for_leader correctly.
   android.widget.LinearLayout mainLayout = (android.widget.LinearLayout) rootView;

   id = R.id.wait_for_leader;
   android.widget.TextView waitForLeader = ViewBindings.findChildViewById(rootView, id);
   if (waitForLeader == null) {
    break missingId;
   }

   return new DialogLeaderNotHereBinding((android.widget.LinearLayout) rootView, desc, leaveParty,
     mainLayout, waitForLeader);
  }
  // Converts the numeric id back to its resource name so the exception says which view the layout
  // lacks.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
