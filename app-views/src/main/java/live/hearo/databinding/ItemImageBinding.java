/*
 * Wraps the image-row layout, exposing its four child views plus the root LinearLayout (also
 * published as parentLayout) as final fields. The inflate overloads inflate item_image, attach the
 * root only on request and then delegate to bind. bind resolves eventName, imageView,
 * lvprovideImage and providerImage in that order and throws on the first one that is absent.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.MaskedCardView;

/**
 * Holds the views of R.layout.item_image that the code uses, with the root exposed again as parentLayout.
 */
public final class ItemImageBinding implements ViewBinding {
  /**
   * getRoot's return value, and the same object as parentLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final MaskedCardView lvprovideImage;

  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final ImageView providerImage;

  private ItemImageBinding(@NonNull LinearLayout rootView, @NonNull TextView eventName, @NonNull ImageView imageView, @NonNull MaskedCardView lvprovideImage, @NonNull LinearLayout parentLayout, @NonNull ImageView providerImage) {
    this.rootView = rootView;
    this.eventName = eventName;
    this.imageView = imageView;
    this.lvprovideImage = lvprovideImage;
    this.parentLayout = parentLayout;
    this.providerImage = providerImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the actual attach happens in addView, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress so the failure path can name it.
    int id;
    // A null lookup jumps past the constructor call to the throw. If eventName and imageView are
    // found but lvprovideImage is not, the message names lvprovideImage, and providerImage is
    // never looked up.
    missingId: {
      id = R.id.eventName;
      TextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.lvprovideImage;
      MaskedCardView lvprovideImage = ViewBindings.findChildViewById(rootView, id);
      if (lvprovideImage == null) {
        break missingId;
      }

      // The root itself, cast; a root that is not a LinearLayout fails here with
      // ClassCastException rather than with the missing-view message.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.providerImage;
      ImageView providerImage = ViewBindings.findChildViewById(rootView, id);
      if (providerImage == null) {
        break missingId;
      }

      return new ItemImageBinding((LinearLayout) rootView, eventName, imageView, lvprovideImage, parentLayout, providerImage);
    }
    // Converts the numeric id into its resource name so the exception says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
