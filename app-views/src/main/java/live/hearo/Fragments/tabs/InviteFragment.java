/*
 * Shows the invite tab of a joined party. The tab holds a share link, the party privacy tag, and
 * lists of friends, recent users, pending followers and inbox invites. onCreateView inflates the
 * binding. onActivityCreated then hides every section, gives each list a layout manager,
 * subscribes to the JoinedEventViewModel and InviteViewModel singletons, and wires the click
 * handlers. Each UiData emission rebuilds the adapters and decides which sections show. The
 * isShowAll flag decides whether the pending list shows everyone or only the first two. The share
 * and copy actions call updateShareLinkTab before they read the link.
 */
package live.hearo.Fragments.tabs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.UserFriendsAdapter;
import live.hearo.Adapter.UserInviteAdapter;
import live.hearo.Adapter.UserPendingAdapter;
import live.hearo.Adapter.UserRecentAdapter;
import live.hearo.App.HearoApp;
import live.hearo.Dialog.CustomAlertDialog;
import live.hearo.Dialog.PartySettingsDialog;
import live.hearo.Fragments.BaseFragment;
import live.hearo.Fragments.FindUserFragment;
import live.hearo.Fragments.InviteNewFriendsFragment;
import live.hearo.Model.event.EventData;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.Tracking;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentInviteBinding;
import live.hearo.viewmodel.InviteViewModel;
import live.hearo.viewmodel.JoinedEventViewModel;

public class InviteFragment extends BaseFragment {
    /**
     * Set in onCreateView; every other method reads views through it, so none of them may run
     * before the view exists.
     */
    FragmentInviteBinding binding;

    /**
     * True lists every followed-by user in the pending section; false keeps only the first two.
     * Each new instance starts collapsed.
     */
    boolean isShowAll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentInviteBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Removes any InviteFragment that HearoUtils finds in MainActivity's fragment manager before
     * it builds a fresh one. The removal is committed allowing state loss and is not waited on.
     */
    public static InviteFragment newInstance() {
        InviteFragment fragment = HearoUtils.getExistingFragment(InviteFragment.class);
        if(fragment != null)
            MainActivity.mContext.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

        fragment = new InviteFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fixed size lets each list skip measuring itself again when its adapter contents change.
        binding.friendsRecyclerView.setHasFixedSize(true);
        binding.pendingRecyclerView.setHasFixedSize(true);
        binding.recentRecyclerview.setHasFixedSize(true);

        // Every section starts hidden; the UiData and inbox observers reveal only the sections
        // that have entries.
        binding.friendsRecyclerView.setVisibility(View.GONE);
        binding.pendingRecyclerView.setVisibility(View.GONE);
        binding.recentRecyclerview.setVisibility(View.GONE);
        binding.inviteRecyclerView.setVisibility(View.GONE);
        binding.pendingLabelLayout.setVisibility(View.GONE);
        binding.friendsLabel.setVisibility(View.GONE);
        binding.recentLabel.setVisibility(View.GONE);

        // Each list gets its own LinearLayoutManager, because a layout manager can be attached to
        // only one RecyclerView at a time.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        binding.friendsRecyclerView.setLayoutManager(llm);

        llm = new LinearLayoutManager(getContext());
        binding.recentRecyclerview.setLayoutManager(llm);

        llm = new LinearLayoutManager(getContext());
        binding.pendingRecyclerView.setLayoutManager(llm);

        llm = new LinearLayoutManager(getContext());
        binding.inviteRecyclerView.setLayoutManager(llm);

        // The observers are registered first, so the tag refresh and later emissions find the
        // bindings wired up.
        initViewModelData();

        refreshHearoPublicTag();

        // Placeholder label with a count of 0 until UiData supplies the real followed-by count.
        binding.showAll.setText(isShowAll ? getString(R.string.show_less) : String.format(getString(R.string.show_all), 0));

        binding.lvAddFriend.setOnClickListener(view -> {
            inviteFriendClick();
        });

        binding.shareLinkText.setOnClickListener((view) -> {
            shareLinkTextClick();
        });

        binding.shareButton.setOnClickListener((view) -> {
            inviteShare();
        });

        binding.showAll.setOnClickListener((view) -> {
            showAllClick();
        });

        binding.lvInviteNewFriend.setOnClickListener(view -> {
            inviteNewFriendClick();
        });

        binding.partyPrivacy.setOnClickListener(view -> {
            // Only the owner of the joined event passes this check; with no joined event, or with
            // another owner, the else branch runs.
            if (JoinedEventViewModel.getEventData() != null && JoinedEventViewModel.getEventData().getOwner().equals(UserPrefs.getMyUserId())) {
                PartySettingsDialog partySettings = new PartySettingsDialog();

            } else {
                CustomAlertDialog alertDialog =
                        new CustomAlertDialog(HearoApp.getAppContext().getString(R.string.you_cant_do_that),
                                HearoApp.getAppContext().getString(R.string.you_are_not_the_leader));
            }
        });
    }

    @Override
    public void onResume() {
        // Rows are rebound on resume in case their data changed while paused. Both adapters stay
        // null until the first UiData emission sets them, hence the null checks.
        RecyclerView.Adapter recentAdapter = binding.recentRecyclerview.getAdapter();
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
        RecyclerView.Adapter friendsAdapter = binding.friendsRecyclerView.getAdapter();
        if (friendsAdapter != null) {
            friendsAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Must run after onCreateView, since it reads binding and getViewLifecycleOwner().
     */
    public void initViewModelData() {
        JoinedEventViewModel eventViewModel = JoinedEventViewModel.getInstance();
        // Like the others below, this observer is bound to this fragment's view.
        eventViewModel.getData().observe(getViewLifecycleOwner(), eventData -> refreshHearoPublicTag());
        eventViewModel.getPrivacyFlagRefresher().observe(getViewLifecycleOwner(), data -> refreshHearoPublicTag());
        LiveData<String> shareLinkLiveData = eventViewModel.getShareLink();
        if (shareLinkLiveData.getValue() != null) {
            binding.shareLinkText.setText(shareLinkLiveData.getValue().replace("https://", ""));
        } else {
            binding.shareLinkText.setText("hearo.link/");
        }


        shareLinkLiveData.observe(getViewLifecycleOwner(), (shareLink) -> binding.shareLinkText.setText(shareLink.replace("https://", "")));

        // Each emission builds new adapters for the pending, recent and friends lists and
        // recomputes which sections and labels show.
        InviteViewModel.getInstance().getUiData().observe(getViewLifecycleOwner(), (inviteUiModel -> {
            // The pending list is rebuilt first, honouring isShowAll.
            refreshPendingAdapter();


            UserRecentAdapter recentAdapter = new UserRecentAdapter(inviteUiModel.recentUserList);

            binding.recentRecyclerview.setAdapter(recentAdapter);

            // Friend goes along with followed list
            List<UserData> pendingList = new ArrayList<>();
            // Only followed users flagged as friends are kept; for example, 5 followed users with
            // 2 friends give 2 rows.
            for (UserData userData : inviteUiModel.followedUserList) {
                if (userData.isFriend()) {
                    pendingList.add(userData);
                }
            }

            // The add-friend prompt shows only when no followed user is a friend.
            binding.addFriendLayout.setVisibility(pendingList.size() > 0 ? View.GONE : View.VISIBLE);
            UserFriendsAdapter userFriendsAdapter = new UserFriendsAdapter(pendingList);
            binding.friendsRecyclerView.setAdapter(userFriendsAdapter);

            if (pendingList.size() > 0) {
                binding.friendsLabel.setVisibility(View.VISIBLE);
                binding.friendsRecyclerView.setVisibility(View.VISIBLE);
            } else {
                binding.friendsLabel.setVisibility(View.GONE);
                binding.friendsRecyclerView.setVisibility(View.GONE);
            }

            if (inviteUiModel.recentUserList.size() > 0) {
                binding.recentRecyclerview.setVisibility(View.VISIBLE);
                binding.recentLabel.setVisibility(View.VISIBLE);
            } else {
                binding.recentRecyclerview.setVisibility(View.GONE);
                binding.recentLabel.setVisibility(View.GONE);
            }

            if (inviteUiModel.followedByUserList.size() > 0) {
                binding.pendingRecyclerView.setVisibility(View.VISIBLE);
                binding.pendingLabelLayout.setVisibility(View.VISIBLE);
                // The label count is the full followed-by size, even when only two rows are shown.
                binding.showAll.setText(isShowAll ? getString(R.string.show_less) : String.format(getString(R.string.show_all), inviteUiModel.followedByUserList.size()));
            } else {
                binding.pendingLabelLayout.setVisibility(View.GONE);
                binding.pendingRecyclerView.setVisibility(View.GONE);
            }

            // The toggle appears only when there are more users than the two rows the collapsed
            // view holds; with exactly 2 there is nothing more to reveal.
            if (inviteUiModel.followedByUserList.size() > 2) {
                binding.showAll.setVisibility(View.VISIBLE);
            } else {
                binding.showAll.setVisibility(View.GONE);
            }

        }));

        // Inbox invites get their own adapter, and the list shows only when it is not empty. Any
        // exception while binding is printed and otherwise ignored.
        InviteViewModel.getInstance().getInboxData().observe(getViewLifecycleOwner(), (privateInboxList -> {
            try {
                UserInviteAdapter inviteAdapter = new UserInviteAdapter(privateInboxList);
                binding.inviteRecyclerView.setAdapter(inviteAdapter);
                binding.inviteRecyclerView.setVisibility(privateInboxList.size() > 0 ? View.VISIBLE : View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }));
    }

    /**
     * Not private and visible gives the public tag. Not private and not visible gives the open
     * tag. Private gives the private tag whatever the visible flag is. The whole method is skipped
     * while the fragment is not added, since getString and getResources need an attached context.
     */
    public void refreshHearoPublicTag() {
        if (isAdded()) {
            if (!mPrefsManager.getPrivateFlag() && mPrefsManager.getVisibleFlag()) { //public room
                binding.partyPrivacy.setText(getString(R.string.public_party));
                binding.partyPrivacy.setTextColor(getResources().getColor(R.color.public_party));
            } else if (!mPrefsManager.getPrivateFlag() && !mPrefsManager.getVisibleFlag()) {
                binding.partyPrivacy.setText(getString(R.string.open_party));
                binding.partyPrivacy.setTextColor(getResources().getColor(R.color.blue));
            } else {
                binding.partyPrivacy.setText(getString(R.string.private_party));
                binding.partyPrivacy.setTextColor(getResources().getColor(R.color.blue));
            }

            EventData eventData = JoinedEventViewModel.getEventData();
            // The tag shows when there is no joined event or when this user owns it, and is hidden
            // for other members.
            if (eventData == null || eventData.getOwner().equals(UserPrefs.getMyUserId())) {
                binding.partyPrivacy.setVisibility(View.VISIBLE);
            } else {
                binding.partyPrivacy.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Flips the expand state, then rebuilds only the pending list and its label.
     */
    void showAllClick() {
        isShowAll = !isShowAll;
        refreshPendingAdapter();
    }

    /**
     * Adds the new-friends screen on top of the activity_splash_screen container. Committing
     * allowing state loss lets this run even after the activity has saved its state.
     */
    private void inviteNewFriendClick() {
        FragmentTransaction ft;
        InviteNewFriendsFragment newFriendsFragment = InviteNewFriendsFragment.Companion.newInstance();
        ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.activity_splash_screen, newFriendsFragment, "InviteNewFriendsFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing until InviteViewModel has UiData. Collapsed, it keeps the first two entries: 5
     * users give rows 0 and 1, 1 user gives that one row, and 0 users give an empty list.
     */
    private void refreshPendingAdapter() {
        if(InviteViewModel.getInstance().getUiData().getValue() != null) {
            List<UserData> pendingList = InviteViewModel.getInstance().getUiData().getValue().followedByUserList;
            if (isShowAll) {
                UserPendingAdapter pendingAdapter = new UserPendingAdapter(pendingList);
                binding.pendingRecyclerView.setAdapter(pendingAdapter);

            } else {
                List<UserData> subDataList = new ArrayList<>();
                if (pendingList.size() > 1) {
                    subDataList.add(pendingList.get(0));
                    subDataList.add(pendingList.get(1));
                } else {
                    subDataList.addAll(pendingList);
                }

                UserPendingAdapter pendingAdapter = new UserPendingAdapter(subDataList);
                binding.pendingRecyclerView.setAdapter(pendingAdapter);
            }

            // Reads show less when expanded; otherwise it reads show all with the full count, for
            // example 5 even though only 2 rows are listed.
            binding.showAll.setText(isShowAll ? getString(R.string.show_less) : String.format(getString(R.string.show_all), pendingList.size()));
        }
    }

    /**
     * Calls updateShareLinkTab, then reads whatever link value is current right afterwards. A null
     * or blank link ends the action before tracking. Otherwise the link is copied to the clipboard
     * and offered in a plain-text send chooser.
     */
    void inviteShare() {
        JoinedEventViewModel eventViewModel = JoinedEventViewModel.getInstance();
        eventViewModel.updateShareLinkTab();
        LiveData<String> shareLinkLiveData = eventViewModel.getShareLink();
        String shareLink = shareLinkLiveData.getValue();
        if (shareLink == null || shareLink.trim().length() <= 0)
            return;
        Tracking.shareLinkShared();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", shareLink);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        mActivity.startActivity(Intent.createChooser(sendIntent, "Share With"));
    }

    /**
     * Same link lookup as inviteShare, but it only copies. The copy and its confirmation alert
     * happen only when the clipboard service exists and isFragmentActive() holds.
     */
    void shareLinkTextClick() {
        JoinedEventViewModel eventViewModel = JoinedEventViewModel.getInstance();
        eventViewModel.updateShareLinkTab();
        LiveData<String> shareLinkLiveData = eventViewModel.getShareLink();
        String shareLink = shareLinkLiveData.getValue();
        if (shareLink == null || shareLink.trim().length() <= 0)
            return;
        Tracking.shareLinkCopied();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", shareLink);
        if (clipboard != null && isFragmentActive()) {
            clipboard.setPrimaryClip(clip);
            HearoUtils.showAlertBox(getString(R.string.copy_clipboard_title), getString(R.string.copy_clipboard_decs));
        }
    }

    /**
     * Opens the user search over the same container through MainActivity's static mContext instead
     * of mActivity.
     */
    void inviteFriendClick() {
        FindUserFragment fragment = FindUserFragment.Companion.newInstance();
        FragmentTransaction ft = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.activity_splash_screen, fragment, "FindUserFragment");
        ft.commitAllowingStateLoss();
    }

}
