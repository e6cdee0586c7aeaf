/*
 * Holds typed references to the views of the fragment_event_settings layout: a LinearLayout root
 * with title and description EditText fields and their labels, an ImageView ivImageView, an
 * AVLoadingIndicatorView, a mute SwitchCompat, back and next ImageViews and three RelativeLayout
 * rows. inflate builds the tree from R.layout.fragment_event_settings and passes the root to bind,
 * or a caller hands bind an existing tree. bind finds each child by ID in a fixed order and reuses
 * the root as mainLayout. It then either returns a fully populated binding or throws, naming the
 * first ID it could not find.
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
import live.hearo.Widgets.Animation.AVLoadingIndicatorView;

/**
 * A view binding for the {@code fragment_event_settings} layout, whose root is a
 * {@link android.widget.LinearLayout} returned by {@link ViewBinding#getRoot}.
 */
public final class FragmentEventSettingsBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which returns it typed as LinearLayout.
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
  public final EditText descriptionEditText;

  @NonNull
  public final TextView descriptionLabel;

  @NonNull
  public final ImageView ivImageView;

  @NonNull
  public final AVLoadingIndicatorView loadingView;

  @NonNull
  public final RelativeLayout lvBanner;

  @NonNull
  public final RelativeLayout lvDescription;

  @NonNull
  public final RelativeLayout lvMakePublic;

  /**
   * Same object as rootView, assigned by cast in bind rather than looked up, so it never causes a
   * missing-ID failure.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final SwitchCompat muteSwitch;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final EditText titleEditText;

  @NonNull
  public final TextView titleLabel;

  /**
   * Private so that a binding can only come from bind, after all fifteen child fields have been
   * resolved.
   */
  private FragmentEventSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView bannerLabel, @NonNull TextView ctaText,
      @NonNull EditText descriptionEditText, @NonNull TextView descriptionLabel,
      @NonNull ImageView ivImageView, @NonNull AVLoadingIndicatorView loadingView,
      @NonNull RelativeLayout lvBanner, @NonNull RelativeLayout lvDescription,
      @NonNull RelativeLayout lvMakePublic, @NonNull LinearLayout mainLayout,
      @NonNull SwitchCompat muteSwitch, @NonNull ImageView nextButton,
      @NonNull EditText titleEditText, @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bannerLabel = bannerLabel;
    this.ctaText = ctaText;
    this.descriptionEditText = descriptionEditText;
    this.descriptionLabel = descriptionLabel;
    this.ivImageView = ivImageView;
    this.loadingView = loadingView;
    this.lvBanner = lvBanner;
    this.lvDescription = lvDescription;
    this.lvMakePublic = lvMakePublic;
    this.mainLayout = mainLayout;
    this.muteSwitch = muteSwitch;
    this.nextButton = nextButton;
    this.titleEditText = titleEditText;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Use inflate(inflater) when no parent is known; here the parent shapes the root's layout
   * params, and attachToParent adds the root to it only after inflation.
   */
  @NonNull
  public static FragmentEventSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root, which bind needs; if
    // the parent were returned instead, every ID lookup would start from the wrong view.
    View root = inflater.inflate(R.layout.fragment_event_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fourteen lookups run in the order below, with mainLayout taken from the root between
   * lvMakePublic and muteSwitch. When several views are missing, the earliest in this order is the
   * one reported.
   */
  @NonNull
  public static FragmentEventSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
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

      id = R.id.descriptionEditText;
      EditText descriptionEditText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEditText == null) {
        break missingId;
      }

      id = R.id.descriptionLabel;
      TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.ivImageView;
      ImageView ivImageView = ViewBindings.findChildViewById(rootView, id);
      if (ivImageView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // findChildViewById is generic, so the type check happens at this assignment: a view under
      // this ID that is not an AVLoadingIndicatorView throws ClassCastException rather than
      // breaking to the missing-ID path.
      AVLoadingIndicatorView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.lvBanner;
      RelativeLayout lvBanner = ViewBindings.findChildViewById(rootView, id);
      if (lvBanner == null) {
        break missingId;
      }

      id = R.id.lvDescription;
      RelativeLayout lvDescription = ViewBindings.findChildViewById(rootView, id);
      if (lvDescription == null) {
        break missingId;
      }

      id = R.id.lvMakePublic;
      RelativeLayout lvMakePublic = ViewBindings.findChildViewById(rootView, id);
      if (lvMakePublic == null) {
        break missingId;
      }

      // The root doubles as mainLayout, with no ID lookup; a root of any other type fails this
      // cast with ClassCastException.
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

      id = R.id.titleEditText;
      EditText titleEditText = ViewBindings.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // All lookups succeeded. The root is cast again here, yielding the same object already held
      // in mainLayout.
      return new FragmentEventSettingsBinding((LinearLayout) rootView, backButton, bannerLabel,
          ctaText, descriptionEditText, descriptionLabel, ivImageView, loadingView, lvBanner,
          lvDescription, lvMakePublic, mainLayout, muteSwitch, nextButton, titleEditText,
          titleLabel);
    }
    // Reached only through a break; id holds the failed lookup, so a layout lacking only
    // nextButton produces a message naming nextButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
