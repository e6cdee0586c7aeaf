/*
 * Builds the featured tab: a two-column grid of featured events from a one-shot retriever, a
 * flexbox browse list and two community lists fed by singleton view models, and the user's share
 * link. Observers are tied to the view lifecycle, so each LiveData emission replaces the matching
 * adapter only while the view exists. The share link text and its help view follow
 * JoinedEventViewModel. Tapping the link copies it, and the share button both copies it and offers
 * it to other apps. Other buttons open the history fragment or external links, and onResume and
 * configuration changes re-notify the featured grid's adapter.
 */
package live.hearo.Fragments.tabs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

import live.hearo.Adapter.BrowseGridAdapter;
import live.hearo.Adapter.CommunityAdapter;
import live.hearo.Adapter.ImageAdapter;
import live.hearo.DataRetriver.FeaturedDataRetriver;
import live.hearo.Fragments.BaseFragment;
import live.hearo.Fragments.RecentVideoFragment;
import live.hearo.Model.event.EventData;
import live.hearo.Prefs.Tracking;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentFeaturedEventsBinding;
import live.hearo.viewmodel.EventViewModel;
import live.hearo.viewmodel.FeaturedEventViewModel;
import live.hearo.viewmodel.JoinedEventViewModel;

public class FeaturedEventsFragment  extends BaseFragment {

    /**
     * Set in onCreateView and used by every later callback; refreshAdapters checks it for null.
     */
    private FragmentFeaturedEventsBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentFeaturedEventsBinding binding = FragmentFeaturedEventsBinding.inflate(inflater, container, false);
        this.binding = binding;
        return binding.getRoot();
    }

    public static FeaturedEventsFragment newInstance() {

        return new FeaturedEventsFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both stay hidden until data arrives: the grid until a non-empty featured list, and the
        // label until a non-empty community list.
        binding.viewPager.setVisibility(View.GONE);
        binding.communitiesLabel.setVisibility(View.GONE);

        JoinedEventViewModel jevm = JoinedEventViewModel.getInstance();

        LiveData<String> shareLinkLiveData = jevm.getShareLink();

        if (shareLinkLiveData.getValue()!=null) {
            binding.shareLinkText.setText(shareLinkLiveData.getValue().replace("https://", ""));
        } else {
            binding.shareLinkText.setText("hearo.link/");
        }

        shareLinkLiveData.observe(getViewLifecycleOwner(), (s) -> {
            binding.shareLinkText.setText(s.replace("https://", ""));
        });
        // The help view's visibility follows the share-link-tap flag, both now and on each later
        // change.
        binding.lvShareLinkHelp.setVisibility(jevm.getShareLinkTap().getValue()?View.VISIBLE:View.GONE);
        jevm.getShareLinkTap().observe(getViewLifecycleOwner(), (value) -> {
            binding.lvShareLinkHelp.setVisibility(value?View.VISIBLE:View.GONE);
        });

        // Created for its onSuccuss callback. The fragment check drops results that arrive after
        // the fragment is no longer active, and an empty list keeps the grid hidden.
        new FeaturedDataRetriver() {
            public void onSuccuss(List<EventData> featuredEvents) {
                if (isFragmentActive()) {
                    if (featuredEvents.size() > 0) {
                        binding.viewPager.setVisibility(View.VISIBLE);
                        ImageAdapter adapter = new ImageAdapter(featuredEvents);
                        binding.viewPager.setLayoutManager(new GridLayoutManager(getContext(), 2));
                        binding.viewPager.setAdapter(adapter);
                    }
                }
            }
        };

        initViewModelData();
        binding.communityRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        binding.featuredTagRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        binding.historyButton.setOnClickListener((view)->{historyButtonClick();});
        binding.discordButton.setOnClickListener((view)->{discordLayoutClick();});
        binding.twitterButton.setOnClickListener((view)->{twitterButtonClick();});
        binding.shareLinkText.setOnClickListener((view)->{shareLinkTextClick();});
        binding.shareButton.setOnClickListener((view)->{inviteShareClick();});
    }

    public void initViewModelData() {

        // One layout manager is made per call and reattached on each browse-list emission, always
        // to the same RecyclerView.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);

        FeaturedEventViewModel fevm = FeaturedEventViewModel.getInstance();
        fevm.getBrowserList().observe(getViewLifecycleOwner(), (list) -> {
            BrowseGridAdapter adapter = new BrowseGridAdapter(list);
            binding.browseRecyclerView.setAdapter(adapter);
            binding.browseRecyclerView.setLayoutManager(layoutManager);
        });
        // Loading starts only after the observer is attached.
        fevm.loadData();

        EventViewModel evm = EventViewModel.getInstance();
        evm.getCommunityEvent().observe(getViewLifecycleOwner(), (list) -> {

            // The label shows only for a non-empty list, but the adapter is replaced even when the
            // list is empty.
            binding.communitiesLabel.setVisibility(list.size()>0?View.VISIBLE:View.GONE);

            CommunityAdapter adapter = new CommunityAdapter(list);
            binding.communityRecyclerView.setAdapter(adapter);
        });

        evm.getFeaturedTagEvent().observe(getViewLifecycleOwner(), (list) -> {
            CommunityAdapter adapter = new CommunityAdapter(list);
            binding.featuredTagRecyclerView.setAdapter(adapter);
        });

    }

    //User clicked on the history button
    private void historyButtonClick() {
        RecentVideoFragment fragment = RecentVideoFragment.newInstance();
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // Adds the history screen on top of the activity's root container instead of replacing it,
        // under a tag; state loss is allowed.
        transaction.add(R.id.activity_splash_screen, fragment, "RecentVideoFragment");
        transaction.commitAllowingStateLoss();
    }

    //User clicked on the discord layout
    private void  discordLayoutClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.discord_link)));
        startActivity(intent);
    }

    /**
     * Redirects user to our Twitter
     */
    private void  twitterButtonClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.twitter_link)));
        startActivity(intent);
    }
    /*
     * Copies the share link to the clipboard and tells the user about it
     */

    private void shareLinkTextClick() {
        JoinedEventViewModel jevm = JoinedEventViewModel.getInstance();
        // updateShareLinkTab runs before the link is read, so it takes effect even when the link
        // is blank and the method returns early.
        jevm.updateShareLinkTab();

        String url = jevm.getShareLink().getValue();
        if (url==null || url.trim().length()<=0) return;

        // Only non-blank links are tracked. The copy and the alert additionally need a clipboard
        // service and an active fragment.
        Tracking.shareLinkCopied();

        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", url);
        if (clipboard != null) {
            if (isFragmentActive()) {
                clipboard.setPrimaryClip(clip);
                HearoUtils.showAlertBox(getString(R.string.copy_clipboard_title), getString(R.string.copy_clipboard_decs));
            }
        }
    }


    private void inviteShareClick() {
        JoinedEventViewModel jevm = JoinedEventViewModel.getInstance();
        jevm.updateShareLinkTab();

        String url = jevm.getShareLink().getValue();
        if (url==null || url.trim().length()<=0) return;

        // Same early exit as shareLinkTextClick. Here the link is also copied to the clipboard
        // first, and the chooser opens even when no clipboard service is available.
        Tracking.shareLinkShared();


        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", url);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        mActivity.startActivity(Intent.createChooser(sendIntent, "Share With"));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);

        // Re-notifies the featured grid's adapter so its items are rebound after the configuration
        // change.
        refreshAdapters();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so only the fragment's own active check and the binding null
        // check guard it.
        refreshAdapters();
        super.onResume();
    }

    /**
     * Only the featured grid's adapter is notified; the browse and community lists are refreshed
     * through their observers instead.
     */
    public void refreshAdapters() {
        if (isFragmentActive() && binding!=null) {
            RecyclerView.Adapter adapter = binding.viewPager.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

}
