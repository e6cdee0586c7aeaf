/*
 * Gives typed access to the views of the fragment_tv_provider layout: a LinearLayout root with an
 * ImageView, an AppCompatEditText, a nested LinearLayout and two RecyclerViews. Both inflate
 * overloads end in bind, which looks up the five children by id in a fixed order and builds the
 * object only once every one is found.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentTvProviderBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a LinearLayout; no public field refers to the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout listProviderLayout;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final RecyclerView recyclerviewTop;

  @NonNull
  public final AppCompatEditText searchView;

  private FragmentTvProviderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull LinearLayout listProviderLayout,
      @NonNull RecyclerView recyclerview, @NonNull RecyclerView recyclerviewTop,
      @NonNull AppCompatEditText searchView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.listProviderLayout = listProviderLayout;
    this.recyclerview = recyclerview;
    this.recyclerviewTop = recyclerviewTop;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTvProviderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so a non-null parent only lends layout params. The manual addView below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_tv_provider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvProviderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its id below.
    int id;
    missingId: {
      // R.id names with underscores map to camel-case fields here: back_button to backButton,
      // list_provider_layout to listProviderLayout, and search_view to searchView.
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.list_provider_layout;
      LinearLayout listProviderLayout = ViewBindings.findChildViewById(rootView, id);
      if (listProviderLayout == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // recyclerview and recyclerviewTop are two separate lookups under distinct ids, giving two
      // independent lists.
      id = R.id.recyclerviewTop;
      RecyclerView recyclerviewTop = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewTop == null) {
        break missingId;
      }

      id = R.id.search_view;
      AppCompatEditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      return new FragmentTvProviderBinding((LinearLayout) rootView, backButton, listProviderLayout,
          recyclerview, recyclerviewTop, searchView);
    }
    // id holds the failed lookup's id. With backButton and listProviderLayout found but
    // recyclerview absent, the message names recyclerview, and the last two ids are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
