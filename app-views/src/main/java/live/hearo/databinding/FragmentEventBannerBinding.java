/*
 * Holds typed references to the views of the fragment_event_banner layout: a LinearLayout root
 * plus labels, an enable SwitchCompat, two EditText fields, two RelativeLayout rows and a back
 * ImageView. inflate builds the tree from R.layout.fragment_event_banner and hands its root to
 * bind; bind can also be called on a tree inflated elsewhere. bind looks up each child by ID,
 * except mainLayout, which is the root itself. It constructs the binding only when every lookup
 * succeeds, and otherwise throws with the missing ID.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

/**
 * A view binding for the {@code fragment_event_banner} layout, whose root is a
 * {@link android.widget.LinearLayout} returned by {@link ViewBinding#getRoot}.
 */
public final class FragmentEventBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView EnableLabel;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView descriptionLabel;

  @NonNull
  public final SwitchCompat enableSwitch;

  @NonNull
  public final EditText linkEditText;

  @NonNull
  public final RelativeLayout lvDescription;

  @NonNull
  public final RelativeLayout lvEnable;

  /**
   * Refers to the same object as rootView: bind assigns it from the root by cast instead of an ID
   * lookup, so changes made through either reference affect one view.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final EditText textEditText;

  @NonNull
  public final TextView titleLabel;

  private FragmentEventBannerBinding(@NonNull LinearLayout rootView, @NonNull TextView EnableLabel,
      @NonNull ImageView backButton, @NonNull TextView descriptionLabel,
      @NonNull SwitchCompat enableSwitch, @NonNull EditText linkEditText,
      @NonNull RelativeLayout lvDescription, @NonNull RelativeLayout lvEnable,
      @NonNull LinearLayout mainLayout, @NonNull EditText textEditText,
      @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.EnableLabel = EnableLabel;
    this.backButton = backButton;
    this.descriptionLabel = descriptionLabel;
    this.enableSwitch = enableSwitch;
    this.linkEditText = linkEditText;
    this.lvDescription = lvDescription;
    this.lvEnable = lvEnable;
    this.mainLayout = mainLayout;
    this.textEditText = textEditText;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. Attachment, if requested, happens
   * afterwards through addView, and in that case parent must not be null.
   */
  @NonNull
  public static FragmentEventBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_event_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Nine of the ten child fields are found by ID in the order below; if several are missing, the
   * earliest in that order is the one named.
   */
  @NonNull
  public static FragmentEventBannerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.EnableLabel;
      TextView EnableLabel = ViewBindings.findChildViewById(rootView, id);
      if (EnableLabel == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.descriptionLabel;
      TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.enableSwitch;
      SwitchCompat enableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = R.id.linkEditText;
      EditText linkEditText = ViewBindings.findChildViewById(rootView, id);
      if (linkEditText == null) {
        break missingId;
      }

      id = R.id.lvDescription;
      RelativeLayout lvDescription = ViewBindings.findChildViewById(rootView, id);
      if (lvDescription == null) {
        break missingId;
      }

      id = R.id.lvEnable;
      RelativeLayout lvEnable = ViewBindings.findChildViewById(rootView, id);
      if (lvEnable == null) {
        break missingId;
      }

      // No lookup and no null check: mainLayout is taken as the root view, so this step can never
      // break out of the block, but it throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.textEditText;
      EditText textEditText = ViewBindings.findChildViewById(rootView, id);
      if (textEditText == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      return new FragmentEventBannerBinding((LinearLayout) rootView, EnableLabel, backButton,
          descriptionLabel, enableSwitch, linkEditText, lvDescription, lvEnable, mainLayout,
          textEditText, titleLabel);
    }
    // Reached only through a break, with id naming the failed lookup; for example, if
    // lvDescription was found but lvEnable was not, the message names lvEnable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
