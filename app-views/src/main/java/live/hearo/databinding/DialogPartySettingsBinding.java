/*
 * Gives typed access to a view tree inflated from dialog_party_settings: four TextViews (closed,
 * description, opened and public) and the root LinearLayout, which is reachable both as getRoot
 * and as parentLayout. The inflate overloads create the tree, optionally attach it, and pass it to
 * bind. bind checks the four child ids in a fixed order before it calls the private constructor,
 * and it throws a NullPointerException naming the first id that is absent.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogPartySettingsBinding implements androidx.viewbinding.ViewBinding {

	@NonNull
  private final android.widget.LinearLayout rootView;

	@NonNull
  public final android.widget.TextView closedButton;

	@NonNull
  public final android.widget.TextView descTextview;

	@NonNull
  public final android.widget.TextView openedButton;

	/**
	 * bind stores the cast root view here, so this is the same object getRoot returns, not a
	 * separate child.
	 */
	@NonNull
  public final android.widget.LinearLayout parentLayout;

	@NonNull
  public final android.widget.TextView publicButton;

 /**
  * Private, so the only way to obtain an instance is through bind, which checks every argument
  * first.
  */
 private DialogPartySettingsBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView closedButton, @NonNull android.widget.TextView descTextview, @NonNull android.widget.TextView openedButton, @NonNull android.widget.LinearLayout parentLayout, @NonNull android.widget.TextView publicButton) {
  this.rootView = rootView;
  this.closedButton = closedButton;
  this.descTextview = descTextview;
  this.openedButton = openedButton;
  this.parentLayout = parentLayout;
  this.publicButton = publicButton;
 }

 @Override
 @NonNull
 public android.widget.LinearLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogPartySettingsBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * A true attachToParent requires a non-null parent, because addView is called on it with no null
  * check.
  */
 @NonNull
 public static DialogPartySettingsBinding inflate(@NonNull LayoutInflater inflater,
   @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflates without attaching. The parent only supplies layout params, and the conditional
  // addView below is the one attach path.
  android.view.View root = inflater.inflate(R.layout.dialog_party_settings, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * Lookups stop at the first missing id. For example, if both opened_button and public_button are
  * absent, only opened_button is named.
  */
 @NonNull
 public static DialogPartySettingsBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.closed_button;
   android.widget.TextView closedButton = ViewBindings.findChildViewById(rootView, id);
   if (closedButton == null) {
    break missingId;
   }

   id = R.id.desc_textview;
   android.widget.TextView descTextview = ViewBindings.findChildViewById(rootView, id);
   if (descTextview == null) {
    break missingId;
   }

   id = R.id.opened_button;
   android.widget.TextView openedButton = ViewBindings.findChildViewById(rootView, id);
   if (openedButton == null) {
    break missingId;
   }

   // A cast, not a lookup, so it leaves id unchanged; a root that is not a LinearLayout throws
   // ClassCastException here, before public_button is checked.
   android.widget.LinearLayout parentLayout = (android.widget.LinearLayout) rootView;

   id = R.id.public_button;
   android.widget.TextView publicButton = ViewBindings.findChildViewById(rootView, id);
   if (publicButton == null) {
    break missingId;
   }

   // Reached only when all four lookups returned views, so every @NonNull field is set.
   return new DialogPartySettingsBinding((android.widget.LinearLayout) rootView, closedButton,
     descTextview, openedButton, parentLayout, publicButton);
  }
  // getResourceName maps the failed numeric id back to its resource name for the exception
  // message.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
