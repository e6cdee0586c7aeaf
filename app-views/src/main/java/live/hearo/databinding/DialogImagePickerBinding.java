/*
 * Wraps a view tree inflated from dialog_image_picker and exposes its three TextViews and root
 * LinearLayout as typed final fields, so callers avoid repeated lookups. Both inflate overloads
 * build the tree and pass it to bind. bind is the only caller of the private constructor, so every
 * instance comes from a tree whose required ids were all found.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogImagePickerBinding implements androidx.viewbinding.ViewBinding {

	@NonNull
  private final android.widget.LinearLayout rootView;

	@NonNull
  public final android.widget.TextView clearButton;

	/**
	 * Same object as rootView. bind casts the root itself rather than looking up a child, so this
	 * field and getRoot always return one view.
	 */
	@NonNull
  public final android.widget.LinearLayout mainLayout;

	@NonNull
  public final android.widget.TextView openCamera;

	@NonNull
  public final android.widget.TextView openPicker;

 private DialogImagePickerBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView clearButton, @NonNull android.widget.LinearLayout mainLayout, @NonNull android.widget.TextView openCamera, @NonNull android.widget.TextView openPicker) {
  this.rootView = rootView;
  this.clearButton = clearButton;
  this.mainLayout = mainLayout;
  this.openCamera = openCamera;
  this.openPicker = openPicker;
 }

 @Override
 @NonNull
 public android.widget.LinearLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogImagePickerBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * When attachToParent is true, parent must not be null, because addView is called on it directly.
  */
 @NonNull
 public static DialogImagePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
  // Always inflates without attaching. Passing parent still lets the inflater build layout params
  // from it, and the attach step is done by hand below.
  android.view.View root = inflater.inflate(R.layout.dialog_image_picker, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * Throws NullPointerException rather than returning null, so a returned binding never holds a
  * null field.
  */
 @NonNull
 public static DialogImagePickerBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.clearButton;
   android.widget.TextView clearButton = ViewBindings.findChildViewById(rootView, id);
   if (clearButton == null) {
    break missingId;
   }

   // This is a cast, not a lookup, so it cannot fail on an id; a root that is not a LinearLayout
   // throws ClassCastException here.
   android.widget.LinearLayout mainLayout = (android.widget.LinearLayout) rootView;

   id = R.id.openCamera;
   android.widget.TextView openCamera = ViewBindings.findChildViewById(rootView, id);
   if (openCamera == null) {
    break missingId;
   }

   id = R.id.openPicker;
   android.widget.TextView openPicker = ViewBindings.findChildViewById(rootView, id);
   if (openPicker == null) {
    break missingId;
   }

   return new DialogImagePickerBinding((android.widget.LinearLayout) rootView, clearButton,
     mainLayout, openCamera, openPicker);
  }
  // id still holds the id that failed. For example, if both openCamera and openPicker are absent,
  // the message names openCamera, because the checks stop at the first gap.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
