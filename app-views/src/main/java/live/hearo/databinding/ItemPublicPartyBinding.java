/*
 * Gives typed access to the views of the item_public_party layout, so callers do not have to look
 * each one up by id. Either inflate overload builds the view tree and passes its root to bind.
 * bind finds each required child under that root, stops at the first one missing, and otherwise
 * passes all of them to the private constructor. The object only holds references to the views and
 * keeps no other state.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.MaskedCardView;

public final class ItemPublicPartyBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; the same object is also published as parentLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView eventImage;

  @NonNull
  public final TextView language;

  @NonNull
  public final MaskedCardView lvprovideImage;

  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final ImageView providerImage;

  @NonNull
  public final RecyclerView userRecyclerView;

  @NonNull
  public final TextView videoChannel;

  @NonNull
  public final TextView videoName;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ItemPublicPartyBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView eventImage,
      @NonNull TextView language, @NonNull MaskedCardView lvprovideImage,
      @NonNull ConstraintLayout parentLayout, @NonNull ImageView providerImage,
      @NonNull RecyclerView userRecyclerView, @NonNull TextView videoChannel,
      @NonNull TextView videoName) {
    this.rootView = rootView;
    this.eventImage = eventImage;
    this.language = language;
    this.lvprovideImage = lvprovideImage;
    this.parentLayout = parentLayout;
    this.providerImage = providerImage;
    this.userRecyclerView = userRecyclerView;
    this.videoChannel = videoChannel;
    this.videoName = videoName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPublicPartyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it
   * directly.
   */
  @NonNull
  public static ItemPublicPartyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params from it
    // without attaching. So the call returns the layout's own root, which bind expects, rather
    // than the parent.
    View root = inflater.inflate(R.layout.item_public_party, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException naming the first child that cannot be found, or
   * ClassCastException if the root is not a ConstraintLayout.
   */
  @NonNull
  public static ItemPublicPartyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.eventImage;
      ImageView eventImage = ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      id = R.id.language;
      TextView language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      // Lookups run in field order. For example, if eventImage and language exist but this view
      // does not, id still holds R.id.lvprovideImage when the break is taken, so the message names
      // that resource.
      id = R.id.lvprovideImage;
      MaskedCardView lvprovideImage = ViewBindings.findChildViewById(rootView, id);
      if (lvprovideImage == null) {
        break missingId;
      }

      // The root itself serves as parentLayout, so no lookup is made here and id is left
      // unchanged.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.providerImage;
      ImageView providerImage = ViewBindings.findChildViewById(rootView, id);
      if (providerImage == null) {
        break missingId;
      }

      id = R.id.userRecyclerView;
      RecyclerView userRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (userRecyclerView == null) {
        break missingId;
      }

      id = R.id.videoChannel;
      TextView videoChannel = ViewBindings.findChildViewById(rootView, id);
      if (videoChannel == null) {
        break missingId;
      }

      id = R.id.videoName;
      TextView videoName = ViewBindings.findChildViewById(rootView, id);
      if (videoName == null) {
        break missingId;
      }

      return new ItemPublicPartyBinding((ConstraintLayout) rootView, eventImage, language,
          lvprovideImage, parentLayout, providerImage, userRecyclerView, videoChannel, videoName);
    }
    // Turns the numeric id back into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
