/*
 * Gives typed access to the views of the fragment_track_selection layout: a LinearLayout root
 * holding nested LinearLayouts, two TrackSelectionView widgets, two RecyclerViews, three
 * CheckedTextView options, an ImageView and a RelativeLayout. Both inflate overloads end in bind,
 * which searches fourteen children by id in a fixed order and builds the object only once all are
 * found. mainLayout is the root itself rather than a child, so no lookup is made for it.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;
import live.hearo.Widgets.TrackSelectionView;

public final class FragmentTrackSelectionBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a LinearLayout; mainLayout refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout audioLayout;

  @NonNull
  public final TrackSelectionView audioTrackView;

  @NonNull
  public final ImageView closeButton;

  /**
   * fontLarge, fontMedium and fontSmall are three separate views, and nothing in this class keeps
   * their checked states in step.
   */
  @NonNull
  public final CheckedTextView fontLarge;

  @NonNull
  public final CheckedTextView fontMedium;

  @NonNull
  public final CheckedTextView fontSmall;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final LinearLayout qualityLayout;

  @NonNull
  public final RecyclerView qualityRecyclerView;

  @NonNull
  public final RelativeLayout resetButton;

  @NonNull
  public final LinearLayout subtitleLayout;

  @NonNull
  public final LinearLayout subtitleSizeLayout;

  @NonNull
  public final TrackSelectionView subtitleTrackView;

  @NonNull
  public final LinearLayout versionLayout;

  @NonNull
  public final RecyclerView versionRecyclerView;

  private FragmentTrackSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout audioLayout, @NonNull TrackSelectionView audioTrackView,
      @NonNull ImageView closeButton, @NonNull CheckedTextView fontLarge,
      @NonNull CheckedTextView fontMedium, @NonNull CheckedTextView fontSmall,
      @NonNull LinearLayout mainLayout, @NonNull LinearLayout qualityLayout,
      @NonNull RecyclerView qualityRecyclerView, @NonNull RelativeLayout resetButton,
      @NonNull LinearLayout subtitleLayout, @NonNull LinearLayout subtitleSizeLayout,
      @NonNull TrackSelectionView subtitleTrackView, @NonNull LinearLayout versionLayout,
      @NonNull RecyclerView versionRecyclerView) {
    this.rootView = rootView;
    this.audioLayout = audioLayout;
    this.audioTrackView = audioTrackView;
    this.closeButton = closeButton;
    this.fontLarge = fontLarge;
    this.fontMedium = fontMedium;
    this.fontSmall = fontSmall;
    this.mainLayout = mainLayout;
    this.qualityLayout = qualityLayout;
    this.qualityRecyclerView = qualityRecyclerView;
    this.resetButton = resetButton;
    this.subtitleLayout = subtitleLayout;
    this.subtitleSizeLayout = subtitleSizeLayout;
    this.subtitleTrackView = subtitleTrackView;
    this.versionLayout = versionLayout;
    this.versionRecyclerView = versionRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so a non-null parent only lends its layout params.
    // Attaching is done by hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_track_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Failures surface as a thrown exception rather than a null field, so every public field is
   * non-null once an instance exists.
   */
  @NonNull
  public static FragmentTrackSelectionBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its id below.
    int id;
    missingId: {
      id = R.id.audioLayout;
      LinearLayout audioLayout = ViewBindings.findChildViewById(rootView, id);
      if (audioLayout == null) {
        break missingId;
      }

      id = R.id.audioTrackView;
      // Each TrackSelectionView is found under its own id, so audioTrackView and subtitleTrackView
      // are separate views even though they share a type.
      TrackSelectionView audioTrackView = ViewBindings.findChildViewById(rootView, id);
      if (audioTrackView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.fontLarge;
      CheckedTextView fontLarge = ViewBindings.findChildViewById(rootView, id);
      if (fontLarge == null) {
        break missingId;
      }

      id = R.id.fontMedium;
      CheckedTextView fontMedium = ViewBindings.findChildViewById(rootView, id);
      if (fontMedium == null) {
        break missingId;
      }

      id = R.id.fontSmall;
      CheckedTextView fontSmall = ViewBindings.findChildViewById(rootView, id);
      if (fontSmall == null) {
        break missingId;
      }

      // The mainLayout id is on the root, so the root is cast rather than searched. This cast sits
      // among the lookups, so a root that is not a LinearLayout throws ClassCastException here,
      // before qualityLayout and later ids are checked.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.qualityLayout;
      LinearLayout qualityLayout = ViewBindings.findChildViewById(rootView, id);
      if (qualityLayout == null) {
        break missingId;
      }

      id = R.id.qualityRecyclerView;
      RecyclerView qualityRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (qualityRecyclerView == null) {
        break missingId;
      }

      id = R.id.resetButton;
      RelativeLayout resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.subtitleLayout;
      LinearLayout subtitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLayout == null) {
        break missingId;
      }

      id = R.id.subtitleSizeLayout;
      LinearLayout subtitleSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (subtitleSizeLayout == null) {
        break missingId;
      }

      id = R.id.subtitleTrackView;
      TrackSelectionView subtitleTrackView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTrackView == null) {
        break missingId;
      }

      id = R.id.versionLayout;
      LinearLayout versionLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionLayout == null) {
        break missingId;
      }

      id = R.id.versionRecyclerView;
      RecyclerView versionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (versionRecyclerView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which is alphabetical by field name,
      // as is the lookup order above. The root appears twice, as rootView and as mainLayout.
      return new FragmentTrackSelectionBinding((LinearLayout) rootView, audioLayout, audioTrackView,
          closeButton, fontLarge, fontMedium, fontSmall, mainLayout, qualityLayout,
          qualityRecyclerView, resetButton, subtitleLayout, subtitleSizeLayout, subtitleTrackView,
          versionLayout, versionRecyclerView);
    }
    // id holds the id of the failed lookup. If every view through resetButton exists but
    // subtitleLayout is absent, the message names subtitleLayout, and the last four ids are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
