/*
 * Provides typed fields for a view tree inflated from dialog_make_private: continue, description
 * and private TextViews, plus the root LinearLayout, which is exposed both as getRoot and as
 * parentLayout. The inflate overloads build the tree, optionally attach it, and pass it to bind.
 * bind checks each required id in turn and constructs the binding only when none is missing.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogMakePrivateBinding implements androidx.viewbinding.ViewBinding {

	@NonNull
  private final android.widget.LinearLayout rootView;

	@NonNull
  public final android.widget.TextView continueButton;

	@NonNull
  public final android.widget.TextView descTextview;

	/**
	 * bind assigns the root itself here, so parentLayout and getRoot always refer to one view.
	 */
	@NonNull
  public final android.widget.LinearLayout parentLayout;

	@NonNull
  public final android.widget.TextView privateButton;

 private DialogMakePrivateBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView continueButton, @NonNull android.widget.TextView descTextview, @NonNull android.widget.LinearLayout parentLayout, @NonNull android.widget.TextView privateButton) {
  this.rootView = rootView;
  this.continueButton = continueButton;
  this.descTextview = descTextview;
  this.parentLayout = parentLayout;
  this.privateButton = privateButton;
 }

 @Override
 @NonNull
 public android.widget.LinearLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogMakePrivateBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * The attach branch dereferences parent, so a true attachToParent with a null parent throws
  * NullPointerException.
  */
 @NonNull
 public static DialogMakePrivateBinding inflate(@NonNull LayoutInflater inflater,
   @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflating unattached keeps the returned view as the layout's own root, which bind needs in
  // order to cast and search it.
  android.view.View root = inflater.inflate(R.layout.dialog_make_private, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * The lookups run in the order continue_button, desc_textview, private_button, and the first one
  * missing stops the method with an exception naming it.
  */
 @NonNull
 public static DialogMakePrivateBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.continue_button;
   android.widget.TextView continueButton = ViewBindings.findChildViewById(rootView, id);
   if (continueButton == null) {
    break missingId;
   }

   id = R.id.desc_textview;
   android.widget.TextView descTextview = ViewBindings.findChildViewById(rootView, id);
   if (descTextview == null) {
    break missingId;
   }

   // The cast sits between lookups but does not touch id, so a missing private_button is still the
   // id reported.
   android.widget.LinearLayout parentLayout = (android.widget.LinearLayout) rootView;

   id = R.id.private_button;
   android.widget.TextView privateButton = ViewBindings.findChildViewById(rootView, id);
   if (privateButton == null) {
    break missingId;
   }

   // Reached only when all three lookups returned views, which keeps every @NonNull field honest.
   return new DialogMakePrivateBinding((android.widget.LinearLayout) rootView, continueButton,
     descTextview, parentLayout, privateButton);
  }
  // id names the lookup that broke out of the block, and getResourceName turns it into the
  // readable name used in the message.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
