/*
 * Wraps the views of the featured-events layout so callers get typed references instead of
 * repeated lookups. Callers get an instance through inflate, which creates the layout and hands it
 * to bind, or they call bind directly on a view tree that already exists. bind resolves every
 * child id in a fixed order. It either returns a binding holding all twelve children plus the
 * root, or throws naming the first id it could not find. Once built, the instance only holds final
 * references and does no further lookups.
 */
package live.hearo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import live.hearo.R;

public final class FragmentFeaturedEventsBinding implements ViewBinding {
  /**
   * The same object bind received, kept private and exposed only through getRoot, which returns it
   * with its narrower NestedScrollView type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView browseRecyclerView;

  @NonNull
  public final TextView communitiesLabel;

  @NonNull
  public final RecyclerView communityRecyclerView;

  @NonNull
  public final ImageView discordButton;

  @NonNull
  public final RecyclerView featuredTagRecyclerView;

  @NonNull
  public final TextView historyButton;

  @NonNull
  public final TextView lvShareLinkHelp;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final RelativeLayout shareLinkLayout;

  @NonNull
  public final TextView shareLinkText;

  @NonNull
  public final ImageView twitterButton;

  @NonNull
  public final RecyclerView viewPager;

  /**
   * Private, so every instance comes from bind, which has already checked that none of the
   * looked-up arguments is null.
   */
  private FragmentFeaturedEventsBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView browseRecyclerView, @NonNull TextView communitiesLabel,
      @NonNull RecyclerView communityRecyclerView, @NonNull ImageView discordButton,
      @NonNull RecyclerView featuredTagRecyclerView, @NonNull TextView historyButton,
      @NonNull TextView lvShareLinkHelp, @NonNull ImageView shareButton,
      @NonNull RelativeLayout shareLinkLayout, @NonNull TextView shareLinkText,
      @NonNull ImageView twitterButton, @NonNull RecyclerView viewPager) {
    this.rootView = rootView;
    this.browseRecyclerView = browseRecyclerView;
    this.communitiesLabel = communitiesLabel;
    this.communityRecyclerView = communityRecyclerView;
    this.discordButton = discordButton;
    this.featuredTagRecyclerView = featuredTagRecyclerView;
    this.historyButton = historyButton;
    this.lvShareLinkHelp = lvShareLinkHelp;
    this.shareButton = shareButton;
    this.shareLinkLayout = shareLinkLayout;
    this.shareLinkText = shareLinkText;
    this.twitterButton = twitterButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeaturedEventsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is created without layout parameters from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeaturedEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the parent is still passed so the root receives
    // layout parameters suited to that container. Attaching is done by hand below. That way bind
    // always receives the layout's own root rather than the parent that the inflater would return
    // when attaching.
    View root = inflater.inflate(R.layout.fragment_featured_events, parent, false);
    // When attachToParent is true the parent must be non-null despite its annotation, otherwise
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeaturedEventsBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the exception below.
    int id;
    // Each step stores the id before searching, so when a lookup returns null and the block is
    // left early, id still holds that id. For example, if communitiesLabel is absent,
    // browseRecyclerView has already passed its check and the break leaves id equal to
    // R.id.communitiesLabel. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.browseRecyclerView;
      // The lookup result is cast to the declared variable type, so a view with this id but a
      // different class fails with a ClassCastException rather than a null.
      RecyclerView browseRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (browseRecyclerView == null) {
        break missingId;
      }

      id = R.id.communitiesLabel;
      TextView communitiesLabel = ViewBindings.findChildViewById(rootView, id);
      if (communitiesLabel == null) {
        break missingId;
      }

      id = R.id.communityRecyclerView;
      RecyclerView communityRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (communityRecyclerView == null) {
        break missingId;
      }

      id = R.id.discordButton;
      ImageView discordButton = ViewBindings.findChildViewById(rootView, id);
      if (discordButton == null) {
        break missingId;
      }

      id = R.id.featuredTagRecyclerView;
      RecyclerView featuredTagRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (featuredTagRecyclerView == null) {
        break missingId;
      }

      id = R.id.history_button;
      TextView historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.lvShareLinkHelp;
      TextView lvShareLinkHelp = ViewBindings.findChildViewById(rootView, id);
      if (lvShareLinkHelp == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shareLinkLayout;
      RelativeLayout shareLinkLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkLayout == null) {
        break missingId;
      }

      id = R.id.shareLinkText;
      TextView shareLinkText = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkText == null) {
        break missingId;
      }

      id = R.id.twitterButton;
      ImageView twitterButton = ViewBindings.findChildViewById(rootView, id);
      if (twitterButton == null) {
        break missingId;
      }

      id = R.id.viewPager;
      RecyclerView viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast requires the view passed to bind
      // to be a NestedScrollView itself.
      return new FragmentFeaturedEventsBinding((NestedScrollView) rootView, browseRecyclerView,
          communitiesLabel, communityRecyclerView, discordButton, featuredTagRecyclerView,
          historyButton, lvShareLinkHelp, shareButton, shareLinkLayout, shareLinkText, twitterButton,
          viewPager);
    }
    // Turns the numeric id left by the failed step into its resource name, so the message shows
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
