/*
 * Wraps a view tree inflated from dialog_no_internet, exposing an ok TextView, a message TextView
 * and the root LinearLayout as typed final fields. The inflate overloads build the tree and
 * delegate to bind. bind verifies both child ids and is the only code that creates an instance.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogNoInternetBinding implements androidx.viewbinding.ViewBinding {

	@NonNull
  private final android.widget.LinearLayout rootView;

	@NonNull
  public final android.widget.TextView okButton;

	/**
	 * Same object as rootView: bind casts the root rather than finding a child with this name.
	 */
	@NonNull
  public final android.widget.LinearLayout parentLayout;

	@NonNull
  public final android.widget.TextView tvMessage;

 private DialogNoInternetBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView okButton, @NonNull android.widget.LinearLayout parentLayout, @NonNull android.widget.TextView tvMessage) {
  this.rootView = rootView;
  this.okButton = okButton;
  this.parentLayout = parentLayout;
  this.tvMessage = tvMessage;
 }

 @Override
 @NonNull
 public android.widget.LinearLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogNoInternetBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * Callers passing attachToParent true must pass a non-null parent, since addView is called on it
  * directly.
  */
 @NonNull
 public static DialogNoInternetBinding inflate(@NonNull LayoutInflater inflater,
   @Nullable ViewGroup parent, boolean attachToParent) {
  // Never attaches during inflation, so bind always receives the inflated root itself rather than
  // the parent.
  android.view.View root = inflater.inflate(R.layout.dialog_no_internet, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * Two lookups, ok_button then tvMessage. If both are absent, only ok_button is reported, because
  * the block exits at the first null.
  */
 @NonNull
 public static DialogNoInternetBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.ok_button;
   android.widget.TextView okButton = ViewBindings.findChildViewById(rootView, id);
   if (okButton == null) {
    break missingId;
   }

   // A cast with no lookup, so it does not change id; a root that is not a LinearLayout throws
   // ClassCastException here.
   android.widget.LinearLayout parentLayout = (android.widget.LinearLayout) rootView;

   id = R.id.tvMessage;
   android.widget.TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
   if (tvMessage == null) {
    break missingId;
   }

   return new DialogNoInternetBinding((android.widget.LinearLayout) rootView, okButton,
     parentLayout, tvMessage);
  }
  // The thrown message carries the full resource name of the missing id, for example one ending in
  // id/tvMessage.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
