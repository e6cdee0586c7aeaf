/*
 * Maps a view tree inflated from dialog_leave_party onto final fields: cancel, description and
 * leave TextViews, plus the root LinearLayout, which appears as both getRoot and mainLayout.
 * Callers use inflate to build a tree or bind to wrap an existing one. Either way, bind checks
 * each required id in turn and is the only code that constructs the binding.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogLeavePartyBinding implements androidx.viewbinding.ViewBinding {

	@NonNull
  private final android.widget.LinearLayout rootView;

	@NonNull
  public final android.widget.TextView cancelButton;

	@NonNull
  public final android.widget.TextView desc;

	@NonNull
  public final android.widget.TextView leaveButton;

	/**
	 * Same instance as rootView, because bind assigns the cast root here rather than finding a
	 * child.
	 */
	@NonNull
  public final android.widget.LinearLayout mainLayout;

 private DialogLeavePartyBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView cancelButton, @NonNull android.widget.TextView desc, @NonNull android.widget.TextView leaveButton, @NonNull android.widget.LinearLayout mainLayout) {
  this.rootView = rootView;
  this.cancelButton = cancelButton;
  this.desc = desc;
  this.leaveButton = leaveButton;
  this.mainLayout = mainLayout;
 }

 @Override
 @NonNull
 public android.widget.LinearLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogLeavePartyBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * parent may be null only with attachToParent false; otherwise the addView call below throws.
  */
 @NonNull
 public static DialogLeavePartyBinding inflate(@NonNull LayoutInflater inflater,
   @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflation never attaches on its own. The branch below decides attachment, so bind always
  // receives the layout's own root.
  android.view.View root = inflater.inflate(R.layout.dialog_leave_party, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * The order cancelButton, desc, leaveButton decides which id is named when several are absent.
  * For example, if both desc and leaveButton are missing, desc is reported.
  */
 @NonNull
 public static DialogLeavePartyBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.cancelButton;
   android.widget.TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
   if (cancelButton == null) {
    break missingId;
   }

   id = R.id.desc;
   android.widget.TextView desc = ViewBindings.findChildViewById(rootView, id);
   if (desc == null) {
    break missingId;
   }

   id = R.id.leaveButton;
   android.widget.TextView leaveButton = ViewBindings.findChildViewById(rootView, id);
   if (leaveButton == null) {
    break missingId;
   }

   // Done last, after all three lookups succeed; a non-LinearLayout root fails here with
   // ClassCastException.
   android.widget.LinearLayout mainLayout = (android.widget.LinearLayout) rootView;

   return new DialogLeavePartyBinding((android.widget.LinearLayout) rootView, cancelButton, desc,
     leaveButton, mainLayout);
  }
  // Only a break out of the block reaches this line, with id set to the lookup that returned null.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
