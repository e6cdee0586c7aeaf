/*
 * Gives typed access to the views of the fragment_tab layout, whose root is a LinearLayout holding
 * a ViewPager2, an AutoSwipeRefreshLayout and two included layouts. Both inflate overloads end in
 * bind, which resolves the children by id in a fixed order and throws on the first one absent.
 * Each include is wrapped in its own binding, so its inner views are reached through lvBanner or
 * tabControlLayout. parentLayout and getRoot return the same root object.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import live.hearo.R;
import live.hearo.Widgets.AutoSwipeRefreshLayout;
import live.hearo.Widgets.CustomLinearLayout;

public final class FragmentTabBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout brandLayout;

  @NonNull
  public final CustomLinearLayout gestureLayout;

  @NonNull
  public final LayoutTabBannersBinding lvBanner;

  /**
   * Same object as rootView, because the parentLayout id is on the root itself and not on a child.
   */
  @NonNull
  public final LinearLayout parentLayout;

  @NonNull
  public final AutoSwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final LayoutTabControlsBinding tabControlLayout;

  @NonNull
  public final FrameLayout tabControlParent;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final CustomLinearLayout viewPagerParent;

  private FragmentTabBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout brandLayout,
      @NonNull CustomLinearLayout gestureLayout, @NonNull LayoutTabBannersBinding lvBanner,
      @NonNull LinearLayout parentLayout, @NonNull AutoSwipeRefreshLayout swipeRefreshLayout,
      @NonNull LayoutTabControlsBinding tabControlLayout, @NonNull FrameLayout tabControlParent,
      @NonNull ViewPager2 viewPager, @NonNull CustomLinearLayout viewPagerParent) {
    this.rootView = rootView;
    this.brandLayout = brandLayout;
    this.gestureLayout = gestureLayout;
    this.lvBanner = lvBanner;
    this.parentLayout = parentLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tabControlLayout = tabControlLayout;
    this.tabControlParent = tabControlParent;
    this.viewPager = viewPager;
    this.viewPagerParent = viewPagerParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached still lets a non-null parent supply layout params. Because addView is
    // called by hand below, attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its id below.
    int id;
    missingId: {
      id = R.id.brandLayout;
      FrameLayout brandLayout = ViewBindings.findChildViewById(rootView, id);
      if (brandLayout == null) {
        break missingId;
      }

      id = R.id.gestureLayout;
      CustomLinearLayout gestureLayout = ViewBindings.findChildViewById(rootView, id);
      if (gestureLayout == null) {
        break missingId;
      }

      id = R.id.lvBanner;
      View lvBanner = ViewBindings.findChildViewById(rootView, id);
      if (lvBanner == null) {
        break missingId;
      }
      // The include is located as a plain View and handed to its layout's binding, and the
      // tab-controls include below is handled the same way.
      LayoutTabBannersBinding binding_lvBanner = LayoutTabBannersBinding.bind(lvBanner);

      // The root carries this id, so it is cast instead of searched. The cast comes before the
      // remaining lookups, so a root that is not a LinearLayout throws ClassCastException even if
      // a later child is also absent.
      LinearLayout parentLayout = (LinearLayout) rootView;

      id = R.id.swipeRefreshLayout;
      AutoSwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tabControlLayout;
      View tabControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabControlLayout == null) {
        break missingId;
      }
      LayoutTabControlsBinding binding_tabControlLayout = LayoutTabControlsBinding.bind(tabControlLayout);

      id = R.id.tabControlParent;
      FrameLayout tabControlParent = ViewBindings.findChildViewById(rootView, id);
      if (tabControlParent == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewPagerParent;
      CustomLinearLayout viewPagerParent = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerParent == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. The root is passed twice, once as
      // rootView and once as parentLayout.
      return new FragmentTabBinding((LinearLayout) rootView, brandLayout, gestureLayout,
          binding_lvBanner, parentLayout, swipeRefreshLayout, binding_tabControlLayout,
          tabControlParent, viewPager, viewPagerParent);
    }
    // id holds the last id tried. With brandLayout and gestureLayout present but lvBanner absent,
    // the message names lvBanner, and nothing after it is searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
