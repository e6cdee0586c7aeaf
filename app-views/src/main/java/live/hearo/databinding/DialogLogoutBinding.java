/*
 * Binds a view tree inflated from dialog_logout to typed fields: four TextViews, one plain View
 * and the LinearLayout root, which is reachable through both getRoot and parentLayout. The inflate
 * overloads create the tree and optionally attach it to a parent before calling bind. bind
 * verifies the five child ids in a fixed order and throws a NullPointerException naming the first
 * absent one. A binding exists only when all five were found.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogLogoutBinding implements androidx.viewbinding.ViewBinding {

	@NonNull
  private final android.widget.LinearLayout rootView;

	@NonNull
  public final android.widget.TextView guestWarning;

	/**
	 * Declared as plain View, so whatever view class the layout uses for this id is accepted.
	 */
	@NonNull
  public final android.view.View lineView;

	@NonNull
  public final android.widget.TextView logoutButton;

	@NonNull
  public final android.widget.TextView normalWarning;

	/**
	 * Not a separate child: bind stores the cast root here, so it is the same object getRoot
	 * returns.
	 */
	@NonNull
  public final android.widget.LinearLayout parentLayout;

	@NonNull
  public final android.widget.TextView registerAcc;

 /**
  * Private and reached only from bind, after every argument has been checked, so no field is null.
  */
 private DialogLogoutBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView guestWarning, @NonNull android.view.View lineView, @NonNull android.widget.TextView logoutButton, @NonNull android.widget.TextView normalWarning, @NonNull android.widget.LinearLayout parentLayout, @NonNull android.widget.TextView registerAcc) {
  this.rootView = rootView;
  this.guestWarning = guestWarning;
  this.lineView = lineView;
  this.logoutButton = logoutButton;
  this.normalWarning = normalWarning;
  this.parentLayout = parentLayout;
  this.registerAcc = registerAcc;
 }

 @Override
 @NonNull
 public android.widget.LinearLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * When attachToParent is true the caller must supply a parent, since addView is called on it
  * unguarded.
  */
 @NonNull
 public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater,
   @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot is always false here. The parent, if given, only informs layout params, and
  // attachment happens below when requested.
  android.view.View root = inflater.inflate(R.layout.dialog_logout, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * guestWarning and normalWarning are both required, so a layout missing either one throws here
  * even though they are separate views.
  */
 @NonNull
 public static DialogLogoutBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.guest_warning;
   android.widget.TextView guestWarning = ViewBindings.findChildViewById(rootView, id);
   if (guestWarning == null) {
    break missingId;
   }

   id = R.id.line_view;
   android.view.View lineView = ViewBindings.findChildViewById(rootView, id);
   if (lineView == null) {
    break missingId;
   }

   id = R.id.logout_button;
   android.widget.TextView logoutButton = ViewBindings.findChildViewById(rootView, id);
   if (logoutButton == null) {
    break missingId;
   }

   id = R.id.normal_warning;
   android.widget.TextView normalWarning = ViewBindings.findChildViewById(rootView, id);
   if (normalWarning == null) {
    break missingId;
   }

   // A cast, not a lookup: it leaves id untouched, so a later failure on register_acc is still
   // named correctly.
   android.widget.LinearLayout parentLayout = (android.widget.LinearLayout) rootView;

   id = R.id.register_acc;
   android.widget.TextView registerAcc = ViewBindings.findChildViewById(rootView, id);
   if (registerAcc == null) {
    break missingId;
   }

   return new DialogLogoutBinding((android.widget.LinearLayout) rootView, guestWarning, lineView,
     logoutButton, normalWarning, parentLayout, registerAcc);
  }
  // For example, if only logout_button is absent, the lookups for guest_warning and line_view
  // succeed first and the message names logout_button.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
