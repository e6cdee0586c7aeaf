/*
 * Binds dialog_track_selection: a LinearLayout root holding cancel and OK Buttons, a Material
 * TabLayout and a ViewPager. bind finds the four children in that order and throws on the first
 * one missing, naming its id. Both inflate overloads create the root view and end in bind, so
 * every returned binding holds all four children.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import live.hearo.R;

/** An immutable representation of a type safe binding to the view dialog_track_selection.xml. */
@SuppressWarnings("unused")
public final class DialogTrackSelectionBinding implements ViewBinding {

  /**
   * The root stays private and is reached through getRoot, unlike the child views, which are
   * public fields.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull
    public final Button trackSelectionDialogCancelButton;

  @NonNull
    public final Button trackSelectionDialogOkButton;

  @NonNull
    public final TabLayout trackSelectionDialogTabLayout;

  @NonNull
    public final ViewPager trackSelectionDialogViewPager;

  private DialogTrackSelectionBinding(
      @NonNull LinearLayout rootView,
      @NonNull Button trackSelectionDialogCancelButton,
      @NonNull Button trackSelectionDialogOkButton,
      @NonNull TabLayout trackSelectionDialogTabLayout,
      @NonNull ViewPager trackSelectionDialogViewPager) {
    this.rootView = rootView;
    this.trackSelectionDialogCancelButton = trackSelectionDialogCancelButton;
    this.trackSelectionDialogOkButton = trackSelectionDialogOkButton;
    this.trackSelectionDialogTabLayout = trackSelectionDialogTabLayout;
    this.trackSelectionDialogViewPager = trackSelectionDialogViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTrackSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTrackSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root layout params for parent. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_track_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTrackSelectionBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id for the error below.
    int id;
    missingId: {
        id = R.id.track_selection_dialog_cancel_button;
      // findChildViewById returns the view typed by this assignment, so a view with this id but
      // another class would fail here with ClassCastException.
      Button trackSelectionDialogCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionDialogCancelButton == null) {
        break missingId;
      }

        id = R.id.track_selection_dialog_ok_button;
      Button trackSelectionDialogOkButton = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionDialogOkButton == null) {
        break missingId;
      }

        id = R.id.track_selection_dialog_tab_layout;
      // The tab strip and the pager below are separate views; the binding only hands them out and
      // does not link them to each other.
      TabLayout trackSelectionDialogTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionDialogTabLayout == null) {
        break missingId;
      }

        id = R.id.track_selection_dialog_view_pager;
      ViewPager trackSelectionDialogViewPager = ViewBindings.findChildViewById(rootView, id);
      if (trackSelectionDialogViewPager == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the root cast requires a LinearLayout top
      // element.
      return new DialogTrackSelectionBinding((LinearLayout) rootView,
          trackSelectionDialogCancelButton, trackSelectionDialogOkButton,
          trackSelectionDialogTabLayout, trackSelectionDialogViewPager);
    }
    // Suppose the view pager is absent and the other three are present. Then id holds
    // R.id.track_selection_dialog_view_pager here, so the message names that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
