/*
 * Binds the item_sections_child layout, whose root is a CornerView holding text, image, info and
 * seek bar children. inflate builds the tree and passes its root to bind. bind finds each required
 * child under that root in field order, stops at the first missing one, and throws naming its id.
 * When all are found, it passes them to the private constructor.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.BubbleView.CornerView;

public final class ItemSectionsChildBinding implements ViewBinding {
  /**
   * Exposed through getRoot; the same object is also published as parentLayout.
   */
  @NonNull
  private final CornerView rootView;

  @NonNull
  public final TextView channel;

  @NonNull
  public final ImageView eventImage;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView name;

  @NonNull
  public final CornerView parentLayout;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final SeekBar seekBar;

  private ItemSectionsChildBinding(@NonNull CornerView rootView, @NonNull TextView channel,
      @NonNull ImageView eventImage, @NonNull LinearLayout infoLayout, @NonNull TextView name,
      @NonNull CornerView parentLayout, @NonNull ImageView playImage, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.channel = channel;
    this.eventImage = eventImage;
    this.infoLayout = infoLayout;
    this.name = name;
    this.parentLayout = parentLayout;
    this.playImage = playImage;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public CornerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectionsChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectionsChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is added to it afterwards, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_sections_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can throw NullPointerException for a missing child, or ClassCastException if the root is not a
   * CornerView.
   */
  @NonNull
  public static ItemSectionsChildBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Order matters for the error reported. For example, if channel is present but event_image
      // is not, the break leaves id at R.id.event_image and the message names it.
      id = R.id.channel;
      TextView channel = ViewBindings.findChildViewById(rootView, id);
      if (channel == null) {
        break missingId;
      }

      id = R.id.event_image;
      ImageView eventImage = ViewBindings.findChildViewById(rootView, id);
      if (eventImage == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast to CornerView happens only after the first four lookups succeed, so a wrong root
      // type shows up as a missing-view error if any of those children is absent.
      CornerView parentLayout = (CornerView) rootView;

      id = R.id.playImage;
      ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      return new ItemSectionsChildBinding((CornerView) rootView, channel, eventImage, infoLayout,
          name, parentLayout, playImage, seekBar);
    }
    // Resolves the id held at the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
