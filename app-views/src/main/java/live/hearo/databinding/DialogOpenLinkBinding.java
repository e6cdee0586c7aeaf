/*
 * Binds a view tree inflated from dialog_open_link, whose root is a RelativeLayout, to final
 * fields for two TextViews and one plain View. Either inflate overload creates the tree and hands
 * it to bind. bind checks the three child ids in order and throws a NullPointerException naming
 * the first one absent, so a constructed binding always has every field set.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class DialogOpenLinkBinding implements androidx.viewbinding.ViewBinding {

	/**
	 * No public field aliases the root here, so getRoot is the only way to reach the
	 * RelativeLayout.
	 */
	@NonNull
  private final android.widget.RelativeLayout rootView;

	@NonNull
  public final android.widget.TextView openButton;

	@NonNull
  public final android.widget.TextView playButton;

	/**
	 * Typed as plain View, so any view class with this id satisfies the lookup.
	 */
	@NonNull
  public final android.view.View playButtonLine;

 private DialogOpenLinkBinding(@NonNull android.widget.RelativeLayout rootView, @NonNull android.widget.TextView openButton, @NonNull android.widget.TextView playButton, @NonNull android.view.View playButtonLine) {
  this.rootView = rootView;
  this.openButton = openButton;
  this.playButton = playButton;
  this.playButtonLine = playButtonLine;
 }

 @Override
 @NonNull
 public android.widget.RelativeLayout getRoot() {
  return rootView;
 }

 @NonNull
 public static DialogOpenLinkBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
 }

 /**
  * parent may be null only while attachToParent is false; the attach step calls addView on it
  * without a check.
  */
 @NonNull
 public static DialogOpenLinkBinding inflate(@NonNull LayoutInflater inflater,
   @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot is always false. Attachment, if wanted, is done by the branch below, so the view
  // bind receives is the layout's root.
  android.view.View root = inflater.inflate(R.layout.dialog_open_link, parent, false);
  if (attachToParent) {
   parent.addView(root);
  }
  return bind(root);
 }

 /**
  * Checks openButton, playButton, then playButtonLine. For example, if only playButtonLine is
  * missing, the first two lookups succeed and playButtonLine is named.
  */
 @NonNull
 public static DialogOpenLinkBinding bind(@NonNull android.view.View rootView) {
  // Leaves the block at the first missing view, with id naming it.
  int id;
  missingId: {
   id = R.id.openButton;
   android.widget.TextView openButton = ViewBindings.findChildViewById(rootView, id);
   if (openButton == null) {
    break missingId;
   }

   id = R.id.playButton;
   android.widget.TextView playButton = ViewBindings.findChildViewById(rootView, id);
   if (playButton == null) {
    break missingId;
   }

   id = R.id.playButtonLine;
   android.view.View playButtonLine = ViewBindings.findChildViewById(rootView, id);
   if (playButtonLine == null) {
    break missingId;
   }

   // The root is cast only after every lookup succeeds, so a missing child is reported before the
   // root's type is checked.
   return new DialogOpenLinkBinding((android.widget.RelativeLayout) rootView, openButton,
     playButton, playButtonLine);
  }
  // Only a break reaches this line, so id always holds a lookup that returned null.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
 }
}
