/*
 * Holds typed references to the views of the party settings layout, so callers avoid repeated ID
 * lookups. The inflate methods build R.layout.fragment_party_settings and pass its root to bind.
 * bind can also wrap a root that was inflated elsewhere. It looks up each required child by ID in
 * a fixed order, then either builds the immutable holder or throws naming the first ID it could
 * not find.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FragmentPartySettingsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind assigns this same object to mainLayout as
   * well.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView bannerLabel;

  @NonNull
  public final TextView ctaText;

  @NonNull
  public final RelativeLayout lvBanner;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final SwitchCompat muteSwitch;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final SwitchCompat shareVideoSwitch;

  private FragmentPartySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView bannerLabel, @NonNull TextView ctaText,
      @NonNull RelativeLayout lvBanner, @NonNull LinearLayout mainLayout,
      @NonNull SwitchCompat muteSwitch, @NonNull ImageView nextButton,
      @NonNull SwitchCompat shareVideoSwitch) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bannerLabel = bannerLabel;
    this.ctaText = ctaText;
    this.lvBanner = lvBanner;
    this.mainLayout = mainLayout;
    this.muteSwitch = muteSwitch;
    this.nextButton = nextButton;
    this.shareVideoSwitch = shareVideoSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPartySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without parent-based layout parameters and is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPartySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards, so root stays the
    // layout's own top view for bind. Passing parent still lets the inflater build layout
    // parameters that suit it.
    View root = inflater.inflate(R.layout.fragment_party_settings, parent, false);
    // A true flag with a null parent ends in a NullPointerException at the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPartySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its ID in id, so a break out of this labeled block leaves id
    // holding the ID that failed, and the code after the block can name it.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bannerLabel;
      TextView bannerLabel = ViewBindings.findChildViewById(rootView, id);
      if (bannerLabel == null) {
        break missingId;
      }

      id = R.id.ctaText;
      TextView ctaText = ViewBindings.findChildViewById(rootView, id);
      if (ctaText == null) {
        break missingId;
      }

      id = R.id.lvBanner;
      RelativeLayout lvBanner = ViewBindings.findChildViewById(rootView, id);
      if (lvBanner == null) {
        break missingId;
      }

      // The root itself serves as mainLayout, so there is no lookup and id is not updated. A root
      // that is not a LinearLayout fails here with ClassCastException rather than with the
      // missing-view error.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.muteSwitch;
      SwitchCompat muteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (muteSwitch == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.shareVideoSwitch;
      SwitchCompat shareVideoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shareVideoSwitch == null) {
        break missingId;
      }

      return new FragmentPartySettingsBinding((LinearLayout) rootView, backButton, bannerLabel,
          ctaText, lvBanner, mainLayout, muteSwitch, nextButton, shareVideoSwitch);
    }
    // Reached only by a break. Lookups stop at the first miss, so with backButton and bannerLabel
    // both absent the message names backButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
