/*
 * Hosts the main tabbed screen, with a video area above a three-page pager (invites, featured
 * events, chat) and a control bar, and drives joining, leaving and reconnecting the voice call.
 * Share links, invites, followed users and the user's own party all end in retriever callbacks
 * that call hearoCallJoin. That method stores the event in JoinedEventViewModel, keeps the
 * connection data in mMurmurData and connects HearoCall. Call status arrives as EventBus messages
 * on the main thread, which update the reconnect snackbar, the close button and chat. One Handler
 * runs timed jobs chosen by message code, and the screen mode (mini or full window) sets layout
 * height, orientation and which controls show.
 */
package live.hearo.Fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.JoinedUserAdapter;
import live.hearo.Adapter.ReactionAdapter;
import live.hearo.App.HearoApp;
import live.hearo.Audio.HearoCall;
import live.hearo.Audio.PlayClip;
import live.hearo.Audio.voice.VoiceErrorHandler;
import live.hearo.DataRetriver.CallDataRetriver;
import live.hearo.DataRetriver.EventShareRetriver;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Dialog.ContinuePlayingDialog;
import live.hearo.Dialog.InviteInboxDialog;
import live.hearo.Fragments.auth.EmojiRepository;
import live.hearo.Fragments.tabs.FeaturedEventsFragment;
import live.hearo.Fragments.tabs.InboxFragment;
import live.hearo.Fragments.tabs.InviteFragment;
import live.hearo.Model.RemoteBanner;
import live.hearo.Model.chat.Chat;
import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Video;
import live.hearo.Model.message.ControlMessage;
import live.hearo.Model.murmur.MurmurData;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.MessageEvent;
import live.hearo.Prefs.Tracking;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Services.FirebaseDevice;
import live.hearo.Utils.AppLog;
import live.hearo.Utils.DataUtils;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.JSON;
import live.hearo.Utils.JoinType;
import live.hearo.Widgets.CustomLinearLayout;
import live.hearo.databinding.FragmentTabBinding;
import live.hearo.handler.AvatarUploader;
import live.hearo.network.NetworkUtil;
import live.hearo.viewmodel.ChatViewModel;
import live.hearo.viewmodel.EventViewModel;
import live.hearo.viewmodel.FeaturedEventViewModel;
import live.hearo.viewmodel.InviteViewModel;
import live.hearo.viewmodel.JoinedEventViewModel;
import live.hearo.viewmodel.UsersRepo;
import live.hearo.viewmodel.VideoViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import stadium.voice.Voice;

public class TabFragment extends BaseFragment {
    /**
     * Static, so a deep-link intent set before the fragment exists is still seen by onCreateView.
     * hearoCallJoin sets it back to null once a join starts with internet available.
     */
    public static Intent roomShareId; // through deepLink
    public FragmentTabBinding binding;
    /**
     * Starts in mini window. Only miniWindow, fullScreenMode and playVideo change it, and
     * windowsControlChange reads it to pick orientation and control visibility.
     */
    ScreenMode screenMode = ScreenMode.MINIWINDOW;
    /**
     * Replaced by a fresh instance in onCreateView before being committed into brandLayout, so
     * calls that reach it earlier go to an instance that is never shown.
     */
    public VideoDisplayFragment videoDisplayFragment = new VideoDisplayFragment();
    /**
     * Name of the user whose moves to other events this fragment follows (see the "user" control
     * message). Every explicit join path sets it to null.
     */
    public String callFollowedUser = null;
    public Snackbar mSnackbar = null;
    /**
     * Connection data of the current call. reconnect_call reuses it without fetching again, and
     * onSaveInstanceState saves it together with the joined event.
     */
    private MurmurData mMurmurData = null;
    public boolean isNetworkReconnecting = false;
    /**
     * True once the register row should stay hidden: either the 20 s timer has elapsed or the user
     * never joined a party.
     */
    public boolean isRegisterBannerTimerDisplayed = false;

    public static TabFragment newInstance() {
        TabFragment fragment = new TabFragment();
        return fragment;
    }

    /**
     * Runs as Handler message 1, 2.5 s after the last touch. Controls are hidden only while a
     * video plays in mini window, and in every other case they stay as they are.
     */
    private void notifyControlVisibilyHandler() {
        if (isMiniWindow() && videoDisplayFragment.hasVideo()) {
            binding.tabControlLayout.getRoot().setVisibility(View.GONE);
        }
        videoDisplayFragment.setSwipeDownVisibility();
    }

    /**
     * Removing any pending message 0 before posting it again keeps at most one refresh queued. The
     * refresh then fires 45 s after the most recent call to this method.
     */
    private void resetHandler() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 45000);
        }
    }

    /**
     * For a user who has joined a party, the register row may show for 20 s, after which message 3
     * sets the flag and hides it. Any other user gets the flag at once, so the row never appears.
     */
    public void startRegisterTimer() {
        if (mPrefsManager.isUserPartyJoined()) {
            isRegisterBannerTimerDisplayed = false;
            mHandler.removeMessages(3);
            mHandler.sendEmptyMessageDelayed(3, 20000);
            changeRegisterButtonBehaviour();
        } else {
            isRegisterBannerTimerDisplayed = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved event and call data are restored here, before the call-join logic below runs.
        // When a saved state exists, no new join is started.
        binding = FragmentTabBinding.inflate(inflater, container, false);
        if (savedInstanceState != null) {
            // Loads the user's own details first if they are not yet in memory, since later code
            // compares event owners against the user's id.
            if (UserPrefs.getMyUserData() == null) {
                UserPrefs.getMyUserDetails();
            }
            String eventDataStr = savedInstanceState.getString("event_json");
            String mumbleStr = savedInstanceState.getString("murmur_json");
            EventData eventData = JSON.parse(eventDataStr, EventData.class);
            MurmurData murmurData = JSON.parse(mumbleStr, MurmurData.class);
            // Both parts are restored only as a pair. A half-saved state leaves
            // JoinedEventViewModel and mMurmurData untouched.
            if (eventData != null && murmurData != null) {
                JoinedEventViewModel.setEventData(eventData);
                mMurmurData = murmurData;
            }
        }
        UserPrefs.retrivedUserCreds();
        UserPrefs.getDetailForMail();
        FirebaseDevice.refreshDeviceId();
        EventBus.getDefault().register(this);
        // The snackbar is anchored to the activity's root container and stays until dismissed.
        // onConnected, onDisconnected, the reconnect timer and onDestroy reuse this one instance
        // and change its text and colour.
        mSnackbar = Snackbar.make(mActivity.findViewById(R.id.activity_splash_screen), getString(R.string.disconnected_tab_to_reconnect), Snackbar.LENGTH_INDEFINITE);

        View sbView = mSnackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.red_for_notify));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(Color.WHITE);
        // Tapping the snackbar reloads the video. If a reconnect loop is flagged, it restarts the
        // 30 s timer. Otherwise it tears down the current call and rejoins the stored event from
        // fresh server data.
        textView.setOnClickListener(v -> {
            mSnackbar.dismiss();
            videoDisplayFragment.checkAndReload();
            if (isNetworkReconnecting) {
                countDownTimer.start();
            } else {
                clearMumble();
                if (JoinedEventViewModel.getEventData() != null) {
                    reconnectCall(JoinedEventViewModel.getEventData());
                }
            }
        });

        binding.lvBanner.registerLayout.setVisibility(View.GONE);
        // Touches on the main gesture area show the controls and restart the hide timer. A swipe
        // down hides the controls, but only when the displayed event has a video URL.
        binding.gestureLayout.setGestureListener(new CustomLinearLayout.GestureListener() {
            @Override
            public void onTouch() {
                resetTabUiTimer();
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onSwipeUp() {
                JoinedUserAdapter.getInstance().setUserImageVisibility(View.VISIBLE);
            }

            @Override
            public void pinchChange(boolean value) {
                videoDisplayFragment.pinchChange(value);
            }

            @Override
            public void onSwipeDown() {
                EventData eventData = videoDisplayFragment.getEventData();
                if (eventData != null && eventData.getVideo().getUrl() != null) {
                    binding.tabControlLayout.getRoot().setVisibility(View.GONE);
                    videoDisplayFragment.setSwipeDownVisibility();
                }
            }
        });
        // Touches on the pager restart the control timer on every page except chat (page 2), so
        // typing in chat does not keep bringing the control bar back.
        binding.viewPagerParent.setGestureListener(new CustomLinearLayout.GestureListener() {
            @Override
            public void onTouch() {
                if (binding.viewPager.getCurrentItem() != 2) {
                    resetTabUiTimer();
                }
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onSwipeDown() {

            }

            @Override
            public void onSwipeUp() {

            }

            @Override
            public void pinchChange(boolean value) {

            }
        });

        mActivity.requestMicAndBluetoothPermission();

        // Only a fresh start triggers a join. A pending deep link is handled through
        // openShareLink, and if there is none the user enters their own party with the DEFAULT
        // join type.
        if (savedInstanceState == null) {
            if (roomShareId != null) {
                openShareLink(roomShareId);
                new PartyDataRetriver(true) {
                    @Override
                    public void onSuccess(EventData eventData, MurmurData murmurData) {

                    }

                    @Override
                    public void onFailure(String message) {
                    }
                };
            } else {
                enterPartyEvent(JoinType.DEFAULT);
            }
        }

        binding.swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        binding.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.gradient));
        // Pull-to-refresh cancels the spinner right away and reloads the data of all pages, not
        // just the current one.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            binding.swipeRefreshLayout.autoRefreshCancel();
            refreshAllContent();
        });

        scrollRefresh();
        resetHandler();
        setUpBrandLayout();
        initNewUi();
        showReqInvite();
        setUpBanners();
        // The child fragment is committed with state loss allowed, so the commit cannot throw if
        // the state has already been saved.
        videoDisplayFragment = new VideoDisplayFragment();
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fmt = childFragmentManager.beginTransaction();
        fmt.replace(R.id.brandLayout, videoDisplayFragment, "VideoDisplayFragment");
        fmt.commitAllowingStateLoss();

        setUpClickListners();

        checkInAppReview();

        // Runs last, after the binding and the views it touches have been set up.
        startRegisterTimer();

        return binding.getRoot();
    }

    /**
     * Updates the stored review timing first and then asks two gates: the "reviews" remote config
     * flag and the stored timing. The review time is recorded as soon as the review request
     * succeeds, before the flow launches, so a launch that fails still counts as shown.
     */
    private void checkInAppReview() {
        mPrefsManager.checkReviewTimeAndSet();
        if (FirebaseRemoteConfig.getInstance().getBoolean("reviews")) {
            if (mPrefsManager.canShowReview()) {
                ReviewManager manager = ReviewManagerFactory.create(mActivity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        mPrefsManager.setReviewCurrentTime();
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> tsk = manager.launchReviewFlow(mActivity, reviewInfo);
                        tsk.addOnCompleteListener(task1 -> {
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar uploader sees the result first, so a pick started by changeUserAvatar is
        // completed before the base class handles the result.
        avatarUploader.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void changeUserAvatar() {
        avatarUploader.imagePicker(this);
    }

    /**
     * Called on create and on every resume, so a banner dismissed without storing its id comes
     * back on the next resume.
     */
    public void setUpBanners() {
        RemoteBanner remoteBanner = getRemoteBannerData();
        if (remoteBanner != null && remoteBanner.type != null) {
            binding.lvBanner.remoteBannerLyt.setVisibility(View.VISIBLE);
            binding.lvBanner.remoteBanner.setText(remoteBanner.text);
            binding.lvBanner.remoteBanner.setTextColor(remoteBanner.getTextColor());
            binding.lvBanner.remoteBannerLyt.setBackgroundColor(remoteBanner.getBackgroundColor());
        } else {
            binding.lvBanner.remoteBannerLyt.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "banner" JSON from remote config and filters it. An id of -1 is never hidden by
     * dismissal. Any other id is hidden once it is at most the last removed id: with last removed
     * 5, banner 5 is hidden and banner 6 shows. Banners marked test show only in developer mode.
     * When parsing fails, the parse result is returned as is.
     */
    private RemoteBanner getRemoteBannerData() {
        String bannerJson = FirebaseRemoteConfig.getInstance().getString("banner");
        if (bannerJson != null) {
            RemoteBanner remoteBanner = JSON.parse(bannerJson, RemoteBanner.class);
            if (remoteBanner != null) {
                int lastBanner = mPrefsManager.getLastRemovedBannerId();
                if (remoteBanner.id != -1 && remoteBanner.id <= lastBanner) {
                    return null;
                }
                if (remoteBanner.test) {
                    if (!mPrefsManager.getDeveloperMode()) {
                        return null;
                    }
                }
            }
            return remoteBanner;
        }
        return null;
    }

    void remoteBannerClick() {
        RemoteBanner remoteBanner = getRemoteBannerData();
        if (remoteBanner != null && remoteBanner.url != null) {
            HearoUtils.openWebPage(remoteBanner.url);
        }
    }

    /**
     * The dismissed id is stored only when the banner has a URL and an id other than -1. In every
     * case the layout is hidden, but only until setUpBanners runs again.
     */
    void remoteBannerCloseClick() {
        RemoteBanner remoteBanner = getRemoteBannerData();
        if (remoteBanner != null && remoteBanner.url != null && remoteBanner.id != -1) {
            mPrefsManager.seLastRemovedBannerId(remoteBanner.id);
        }
        binding.lvBanner.remoteBannerLyt.setVisibility(View.GONE);
    }

    public void scrollRefresh() {
        changeCloseButtonBehaviour();
    }

    /**
     * Handles an invite request that MainActivity kept from a notification. The sender id is read
     * from "fromId" first and from "userId" if that is missing. The bundle is cleared in every
     * case, so each request is handled at most once.
     */
    public void showReqInvite() {
        if (MainActivity.mContext.reqInviteBundle != null) {
            String eventId = MainActivity.mContext.reqInviteBundle.getString("eventId");
            String userId = MainActivity.mContext.reqInviteBundle.getString("fromId");
            if (userId == null) {
                userId = MainActivity.mContext.reqInviteBundle.getString("userId");
            }
            if (eventId != null && userId != null) {
                InviteInboxDialog inviteInboxDialog = new InviteInboxDialog(eventId, userId);
            }
        }
        MainActivity.mContext.reqInviteBundle = null;
    }

    /**
     * Stays in mini window when the event has no video URL, is a community event, the chat page is
     * open, or a video is already showing and the screen is not in full window. Only in the
     * remaining cases does it switch to full screen before handing the event to the video
     * fragment.
     */
    public void playVideo(EventData eventData) {
        if (eventData.getVideo().getUrl() == null || eventData.isCommunityEvent() || binding.viewPager.getCurrentItem() == 2 ||    //Video isn't open in InboxFragment
                (videoDisplayFragment.mVideoId != null && screenMode != ScreenMode.FULLWINDOW)) {
            screenMode = ScreenMode.MINIWINDOW;
        } else {
            fullScreenMode();
        }
        videoDisplayFragment.setEventData(eventData);
        windowsControlChange();
    }

    /**
     * With a video, the area takes a 16:9 height based on the shorter screen side: a 1080×2340
     * screen gives round(1080 / 16 × 9) = round(607.5) = 608 px. Without a video it uses 220 dp.
     * After that it schedules the controls to hide 2.5 s later.
     */
    public void miniWindow() {
        VideoDisplayFragment videoFragment = HearoUtils.getVideoFragment();
        if (videoFragment != null && videoFragment.hasVideo()) {
            float landScapeHeightPx = Math.min(HearoUtils.getScreenWidht(), HearoUtils.getScreenHeight());
            int landscapeHeight = Math.round((landScapeHeightPx / 16) * 9);
            binding.brandLayout.getLayoutParams().height = landscapeHeight;
        } else {
            int deFaultHeight = Math.round(HearoUtils.DpToPx(220));
            binding.brandLayout.getLayoutParams().height = deFaultHeight;
        }
        binding.brandLayout.requestLayout();
        screenMode = ScreenMode.MINIWINDOW;
        windowsControlChange();
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 2500);
        }
    }

    public boolean isMiniWindow() {
        return (screenMode == ScreenMode.MINIWINDOW);
    }

    /**
     * Full window hides the control bar and its parent and forces sensor landscape. Mini window
     * shows the parent, shows the bar unless in picture-in-picture, and forces sensor portrait.
     * Both then update the video fragment, the close and register buttons, and the
     * picture-in-picture layout.
     */
    public void windowsControlChange() {
        if (binding == null)
            return;
        if (screenMode == ScreenMode.FULLWINDOW) {
            binding.tabControlLayout.getRoot().setVisibility(View.GONE);
            binding.tabControlParent.setVisibility(View.GONE);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            binding.tabControlParent.setVisibility(View.VISIBLE);
            if (videoDisplayFragment.isFragmentActive()) {
                videoDisplayFragment.displayControls(false);
                // Picture-in-picture mode can only be queried from API 26 (O) on. On older devices
                // the check is skipped and the bar is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MainActivity.mContext.isInPictureInPictureMode()) {
                    binding.tabControlLayout.getRoot().setVisibility(View.GONE);
                } else {
                    binding.tabControlLayout.getRoot().setVisibility(View.VISIBLE);
                }
            }
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (videoDisplayFragment.isFragmentActive()) {
            videoDisplayFragment.modeChange(screenMode);
        }
        videoDisplayFragment.setSwipeDownVisibility();
        changeCloseButtonBehaviour();
        changeRegisterButtonBehaviour();
        checkVideoForPIPMode();
    }

    /**
     * MATCH_PARENT lets the video area take the whole layout, and windowsControlChange then
     * switches to landscape.
     */
    public void fullScreenMode() {
        binding.brandLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        binding.brandLayout.requestLayout();
        screenMode = ScreenMode.FULLWINDOW;
        windowsControlChange();
    }

    /**
     * Reloads the data of all three pages at once and restarts the 45 s periodic timer.
     */
    private void refreshAllContent() {
        resetHandler();
        InviteViewModel.getInstance().loadInboxFromApi();
        InviteViewModel.getInstance().loadData();
        EventViewModel.getInstance().loadData();
        FeaturedEventViewModel.getInstance().loadData();
    }

    /**
     * Runs from the periodic message. While paused it does nothing, yet message 0 has already
     * re-armed the timer, so the 45 s tick goes on in the background. When in the foreground and
     * not in full window, it reloads the inbox and then only the data of the visible page.
     */
    private void refreshContent() {
        AppLog.v("refreshContent CALLED");
        if (isForeground) {
            resetHandler();
            InviteViewModel.getInstance().loadInboxFromApi();
            if (screenMode != ScreenMode.FULLWINDOW) {
                int currentWindow = binding.viewPager.getCurrentItem();
                if (currentWindow == 0) {
                    refreshInvitePageContent();
                } else if (currentWindow == 1) {
                    refreshWatchTabContent();
                } else if (currentWindow == 2) {
                    refreshChatPageContent();
                }
            }
        }
    }

    public void refreshChatPageContent() {

    }

    public void refreshInvitePageContent() {
        InviteViewModel.getInstance().loadData();
    }

    public void refreshWatchTabContent() {
        EventViewModel.getInstance().loadData();
        FeaturedEventViewModel.getInstance().loadData();
    }

    /**
     * Saves the joined event and call data as JSON only when both exist. The restore code in
     * onCreateView and onActivityCreated needs both to be present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.v("Tabfragment.onActivityCreated onSaveInstanceState ");
        if (JoinedEventViewModel.getEventData() != null && mMurmurData != null) {
            String eventData = JSON.stringify(JoinedEventViewModel.getEventData());
            String murmurData = JSON.stringify(mMurmurData);
            outState.putString("event_json", eventData);
            outState.putString("murmur_json", murmurData);
        }
    }

    /**
     * Parses the saved state again so the restored event also reaches the videoDisplayFragment
     * instance created in onCreateView, which did not exist when onCreateView read the bundle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            String eventDataStr = savedInstanceState.getString("event_json");
            String mumbleStr = savedInstanceState.getString("murmur_json");
            EventData eventData = JSON.parse(eventDataStr, EventData.class);
            MurmurData murmurData = JSON.parse(mumbleStr, MurmurData.class);
            if (eventData != null && murmurData != null) {
                JoinedEventViewModel.setEventData(eventData);
                mMurmurData = murmurData;
                videoDisplayFragment.setEventData(JoinedEventViewModel.getEventData());
            }
        }
    }

    /**
     * Overlays the register screen on the activity's root container. Its tag matches one of those
     * that removeFrontFragments removes.
     */
    void registerAccount() {
        RegisterEmailFragment fragment = new RegisterEmailFragment();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.activity_splash_screen, fragment, "RegisterEmailFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Set once the user closes the register row. Until the fragment is recreated,
     * changeRegisterButtonBehaviour then hides the whole banner bar.
     */
    boolean isRegisterButtonClosed = false;

    void closeRegisterButtonClick() {
        isRegisterButtonClosed = true;
        changeRegisterButtonBehaviour();
    }

    void settingFragment() {
        SettingsFragment settingsFragment = SettingsFragment.newInstance();
        // Uses plain commit, unlike the other overlays, so a call made after the activity has
        // saved its state throws instead of dropping the transaction.
        FragmentManager fm = MainActivity.mContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.activity_splash_screen, settingsFragment, "SettingsFragment");
        ft.commit();
    }

    void volumeClick() {
        VolumeFragment volumeFragment = VolumeFragment.newInstance();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.activity_splash_screen, volumeFragment, "VolumeFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * On "on_connected", honours a disabled audio-input preference by muting input. It then ends
     * any reconnect loop, dismisses the snackbar and keeps the screen on while in the call. A join
     * is tracked only when the joined event belongs to someone else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnected(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("on_connected")) {
            Voice voice = HearoCall.getVoice();
            if (voice != null && !mPrefsManager.isEnableAudioInput()) {
                mPrefsManager.setLocalMute(true);
                voice.enableAudioInput(false);
                voice.mute(true);
            }

            isNetworkReconnecting = false;
            mSnackbar.dismiss();
            countDownTimer.cancel();
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PlayClip.play(R.raw.enter);
            changeCloseButtonBehaviour();
            videoDisplayFragment.checkEventVideoSync();
            if (JoinedEventViewModel.getEventData() != null && !JoinedEventViewModel.getEventData().getOwner().equals(UserPrefs.getMyUserId())) {
                Tracking.joinParty();
            }
            HearoCall.getInstance().updateVolume();
        }
    }

    /**
     * Every subscriber gets every MessageEvent, and each one filters on the message string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnect(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("on_disconnected")) {
            onDisconnected((String) messageEvent.object);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControlMessage(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("on_control_message")) {
            onControlMessage(messageEvent.from, messageEvent.json);
        }
    }

    /**
     * Routes a control message by type. "message" becomes a chat entry, "event" updates the
     * current event data, and "user" follows a followed user into another event. Any parse or
     * runtime error is printed and swallowed, so one bad message does not break delivery to the
     * main-thread subscriber.
     */
    public void onControlMessage(String from, String json) {
        try {
            ControlMessage controlMessage = JSON.parse(json, ControlMessage.class);
            if (controlMessage != null && controlMessage.getType() != null) {
                if (controlMessage.getType().equals("message")) {
                    // The sender's display name starts as the raw sender. It is replaced by the
                    // user's own name or by a known user's name when the chat carries a user id.
                    // When there is no id, the saved user list is looked up by sender name and the
                    // id is filled in.
                    String userFromName = from;
                    Chat chat = JSON.parse(json, Chat.class);
                    if (chat != null && chat.getMessage() != null && userFromName != null) {
                        if (chat.getMessage().userId != null) {
                            if (chat.getMessage().userId.equals(UserPrefs.getMyUserId())) {
                                userFromName = UserPrefs.getMyUserName();
                            } else {
                                UserData userData = DataUtils.INSTANCE.getUserDataById(JoinedUserAdapter.getInstance().mUserSavedList, chat.getMessage().userId);
                                if (userData != null) {
                                    userFromName = userData.getUsername();
                                }
                            }
                        } else {
                            UserData userData = JoinedUserAdapter.getInstance().mUserSavedList.get(userFromName);
                            if (userData != null) {
                                chat.getMessage().userId = userData.getId();
                            }
                        }
                        chat.setSenderName(userFromName);
                        // Check whether the sender is blocked on this device
                        ChatViewModel mChatViewModel = ChatViewModel.Companion.getInstance();
                        boolean isBlockedUser = UsersRepo.Companion.getInstance().isUserBlockedUserByName(userFromName);
                        boolean isEmojiAvailable = playEmojiIfAvaiable(chat, userFromName);
                        // An in-app notification shows only when the chat page is not visible (or
                        // the video is in full window), the sender is not blocked, the chat is not
                        // already held and the text is not an emoji reaction. The chat is added to
                        // the view model whatever this decision was.
                        if ((binding.viewPager.getCurrentItem() != 2 || screenMode == ScreenMode.FULLWINDOW) && !isBlockedUser && !mChatViewModel.isChatAlreadyAvailable(chat) && !isEmojiAvailable) {
                            InAppNotificationFragment.Companion.addChatMessage(chat);
                        }
                        mChatViewModel.addNewChat(chat);
                    }

                } else if (controlMessage.getType().equals("event")) {
                    // Updated event data of the party
                    EventData eventData = JSON.parse(controlMessage.getData(), EventData.class);
                    if (eventData != null && videoDisplayFragment != null) {
                        // The event id comes from the control message envelope, because the parsed
                        // data payload is given that id explicitly.
                        eventData.setId(controlMessage.getEventId());
                        videoDisplayFragment.updateEventData(eventData);
                        JoinedEventViewModel.updateEvent(eventData);
                    }
                } else if (controlMessage.getType().equals("user")) {
                    // The followed user moved to another event; join it as well
                    if (controlMessage.getEventId() != null && callFollowedUser != null && callFollowedUser.equals(from)) {
                        retriveEventData(controlMessage.getEventId(), JoinType.NONE);
                        callFollowedUser = from;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Despite the name, it only closes the video fragment after a one-second timer. Any rejoin
     * depends on what closeVideoFragment does.
     */
    public void moveToOwnparty() {
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                videoDisplayFragment.closeVideoFragment();
            }
        }.start();
    }

    /**
     * Maps the server's reason to an error type. Another device shows an orange notice. Banned and
     * kicked close the video and show an alert with the server's message. A plain disconnect shows
     * the reconnect snackbar unless a reconnect loop runs, the device is offline or
     * picture-in-picture is active, and in every case it schedules message 2 for a reconnect
     * attempt 15 s later.
     */
    public void onDisconnected(String reason) {
        VoiceErrorHandler.ErrorType errorType = VoiceErrorHandler.INSTANCE.getErrorType(reason);
        if (errorType == VoiceErrorHandler.ErrorType.CONNECTED_ANOTHER) {
            mSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.snackBarOrange));
            mSnackbar.setText(HearoApp.getAppContext().getString(R.string.connect_to_another_device));
            mSnackbar.show();
        } else if (errorType == VoiceErrorHandler.ErrorType.BANNED) {
            //User is Banned
            moveToOwnparty();
            String message = VoiceErrorHandler.INSTANCE.getErrorMessage(reason);
            HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.removed_from_the_party), message);
        } else if (errorType == VoiceErrorHandler.ErrorType.KICKED) {
            //User is Kicked
            moveToOwnparty();
            String message = VoiceErrorHandler.INSTANCE.getErrorMessage(reason);
            HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.removed_from_the_party), message);
        } else if (errorType == VoiceErrorHandler.ErrorType.DISCONNECTED) {
            String networkStatus = NetworkUtil.getConnectivityStatusString(mActivity);
            boolean isInPIP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MainActivity.mContext.isInPictureInPictureMode();
            if (!isNetworkReconnecting && !networkStatus.equals("NOT_CONNECT") && !isInPIP) {
                mSnackbar.setText(getString(R.string.disconnected_tab_to_reconnect));
                mSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.snackBarOrange));
                mSnackbar.show();
            }
            // Replacing any earlier message 2 means that several disconnects in a row lead to a
            // single attempt, 15 s after the last one.
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, 15000);
        }
        JoinedUserAdapter.getInstance().notifyDataSetChanged();
        changeCloseButtonBehaviour();
    }

    /**
     * Reconnect loop of 30 s with 6 s ticks. While isNetworkReconnecting holds, each tick fetches
     * fresh call data and rejoins. At the end, if the fragment is still active, it clears the flag
     * and shows or dismisses the snackbar depending on whether the call connected.
     */
    CountDownTimer countDownTimer = new CountDownTimer(30000, 6000) {
        @Override
        public void onTick(long l) {
            if (isNetworkReconnecting) {
                if (JoinedEventViewModel.getEventData() != null) {
                    reconnectCall(JoinedEventViewModel.getEventData());
                }
            }
        }

        @Override
        public void onFinish() {
            if (isFragmentActive()) {
                isNetworkReconnecting = false;
                if (HearoCall.isCallConnected()) {
                    mSnackbar.dismiss();
                } else {
                    mSnackbar.show();
                }
            }
        }
    };

    /**
     * Tears down the call: removes the call notification, lets the screen sleep again,
     * disconnects, and refreshes the user list to reflect the empty call.
     */
    public void clearMumble() {
        System.out.println("Tabfragment.clearMumble 11");
        mActivity.removeNotification();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HearoCall.getInstance().disconnectMumbleCall();
        JoinedUserAdapter.getInstance().notifyDataSetChanged();
    }

    /**
     * Same as clearMumble, but passes the event that is about to be joined to the disconnect call.
     */
    public void clearMumble(EventData eventData) {
        System.out.println("Tabfragment.clearMumble 22");
        mActivity.removeNotification();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HearoCall.getInstance().disconnectMumbleCall(eventData);
        JoinedUserAdapter.getInstance().notifyDataSetChanged();
    }

    public void cutCallFromUi() {
        PlayClip.play(R.raw.leave);
        clearMumble();
    }

    /**
     * Shared timer for four jobs, chosen by msg.what. 0 is the periodic refresh, 1 hides the
     * controls, 2 reconnects if still disconnected, and 3 ends the register row timer. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    private final android.os.Handler mHandler = new android.os.Handler(msg -> {
        if (msg.what == 0) {
            resetHandler();
            refreshContent();
        } else if (msg.what == 1) {
            notifyControlVisibilyHandler();
        } else if (msg.what == 2) {
            // Reconnects with the stored mMurmurData rather than fetching new data, and only if
            // the call did not come back on its own within the 15 s.
            if (!HearoCall.isCallConnected()) {
                reconnect_call();
            }
        } else if (msg.what == 3) {
            isRegisterBannerTimerDisplayed = true;
            changeRegisterButtonBehaviour();
        }
        return false;
    });

    /**
     * Marks the fragment foreground before the refresh so that periodic refreshes run again. The
     * call notification is removed because the screen is now visible.
     */
    @Override
    public void onResume() {
        setUpBanners();
        isForeground = true;
        refreshAllContent();
        mActivity.removeNotification();
        InAppNotificationFragment.Companion.checkNotification();
        super.onResume();
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    public boolean isForeground = false;

    /**
     * Clears all four Handler message codes, so no delayed job runs against the destroyed views.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        isForeground = false;
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);
        }
        PlayClip.release();
        mSnackbar.dismiss();
    }

    /**
     * Removes every overlay whose tag is in this list from the activity's fragment manager. An
     * overlay added under another tag stays.
     */
    public void removeFrontFragments() {
        String[] frontFragments = {"AdvancedAudioFragment", "DeveloperFragment", "VolumeSettingsFragment",
                "BlockedUsersFragment", "RegisteredDevicesFragment", "SettingsFragment", "InviteFragment",
                "CtaUrlFragment", "ChangePasswordFragment", "RegisterEmailFragment", "WebLoginFragment", "SelectingVideoFragment", "RecentVideoFragment"};
        for (String name : frontFragments) {
            Fragment fr = mActivity.getSupportFragmentManager().findFragmentByTag(name);
            if (fr != null) {
                mActivity.getSupportFragmentManager().beginTransaction().remove(fr).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Handles two intent shapes, and both may apply to one intent. For a data URI containing
     * "/party/", the text after the first "/party/" is the event id, so a path ending in
     * /party/abc gives "abc". An extra "type" of "event_invitation" joins the event given in
     * "eventId".
     */
    public void openShareLink(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            String eventStr = data.toString();
            if (eventStr.contains("/party/") && eventStr.split("/party/").length > 1) {
                String[] arr = eventStr.split("/party/");
                String eventId = arr[1];
                callFollowedUser = null;
                new EventShareRetriver(eventId) {
                    @Override
                    public void onSuccess(EventData eventData, MurmurData murmurData) {
                        removeFrontFragments();
                        VideoDisplayFragment.checkAndOpen(eventData);
                        hearoCallJoin(eventData, murmurData, JoinType.SHARE_LINK);
                    }

                    // If the share link cannot be resolved and no call is running, it falls back
                    // to the user's own party so the user is not left outside any call.
                    @Override
                    public void failure() {
                        if (!HearoCall.isCallConnected()) {
                            enterPartyEvent();
                        }
                    }
                };
            }
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String array = bundle.getString("type");
            if (array != null) {
                if (array.equals("event_invitation")) {
                    callFollowedUser = null;
                    String eventId = bundle.getString("eventId");
                    new CallDataRetriver(eventId) {
                        @Override
                        public void onSuccess(EventData eventData, MurmurData murmurData) {
                            removeFrontFragments();
                            VideoDisplayFragment.checkAndOpen(eventData);
                            hearoCallJoin(eventData, murmurData, JoinType.INVITE);
                        }
                    };
                }
            }
        }
    }

    /**
     * Returns true when the message text maps to an emoji resource, in which case it shows a
     * reaction for the sender. The caller then skips the text notification.
     */
    private boolean playEmojiIfAvaiable(Chat chat, String userFromName) {
        boolean isEmojiAvailable = false;
        if (chat.getType().equals("message") && chat.getMessage() != null && chat.getMessage().text != null) {
            String emojiResourceName = EmojiRepository.Companion.getEmojiIName(chat.getMessage().getText());
            if (emojiResourceName != null) {
                isEmojiAvailable = true;
                ReactionAdapter.getInstance().onReaction(userFromName, emojiResourceName);
            }
        }
        return isEmojiAvailable;
    }

    /**
     * Fetches call data for the given event, opens its video and joins with the given type. It
     * also stops following any user, which the "user" control message then sets back.
     */
    public void retriveEventData(String eventId, JoinType joinType) {
        callFollowedUser = null;
        new CallDataRetriver(eventId) {
            @Override
            public void onSuccess(EventData eventData, MurmurData murmurData) {
                VideoDisplayFragment.checkAndOpen(eventData);
                hearoCallJoin(eventData, murmurData, joinType);
            }
        };
    }

    /**
     * Rejoins after returning. If the user owns the stored event, or there is no stored event, it
     * refreshes the default event and enters the user's party. A guest event is fetched again and
     * rejoined, and a failed fetch closes the video. Nothing is rejoined from the stored event
     * while an embedded URL is pending.
     */
    public void enterLastJoinedEvent() {
        if (JoinedEventViewModel.getEventData() != null && mActivity.embeddedUrl == null) {
            if (JoinedEventViewModel.getEventData().getOwner().equals(UserPrefs.getMyUserId())) {
                PartyDataRetriver.refreshDefaultEvent(result -> enterPartyEvent());
            } else {
                new CallDataRetriver(JoinedEventViewModel.getEventData().getId()) {
                    @Override
                    public void onSuccess(EventData eventData, MurmurData murmurData) {
                        videoDisplayFragment.updateEventData(eventData);
                        hearoCallJoin(eventData, murmurData, JoinType.NONE);
                    }

                    @Override
                    public void onFailureMsg() {
                        videoDisplayFragment.closeVideoFragment();
                    }
                };
            }
        } else {
            PartyDataRetriver.refreshDefaultEvent(result -> enterPartyEvent());
        }
    }

    public void enterPartyEvent() {
        enterPartyEvent(JoinType.NONE);
    }

    /**
     * Loads the user's own party. A pending embedded URL is handed to TvUrlHandler and the event's
     * video is set to an empty one. If the party still carries a video URL, a copy of that video
     * is offered in a continue-playing dialog before the call is joined.
     */
    public void enterPartyEvent(JoinType joinType) {
        callFollowedUser = null;
        new PartyDataRetriver() {
            @Override
            public void onSuccess(EventData eventData, MurmurData murmurData) {
                if (mActivity.embeddedUrl != null) {
                    new TvUrlHandler(mActivity.embeddedUrl);
                    eventData.setVideo(new Video());
                    mActivity.embeddedUrl = null;
                }
                if (eventData != null && eventData.getVideo().getUrl() != null) {
                    EventData mEventData = PartyDataRetriver.getVideoEventData(eventData);
                    Video video = new Video();
                    video.setUrl(eventData.getVideo().getUrl());
                    video.setName(eventData.getVideo().getName());
                    video.setProvider(eventData.getVideo().getProvider());
                    video.setThumbnail(eventData.getVideo().getThumbnail());
                    mEventData.setVideo(video);
                    new ContinuePlayingDialog(mEventData);
                    PartyDataRetriver.updateEmptyData();
                }
                hearoCallJoin(eventData, murmurData, joinType);
            }

            @Override
            public void onFailure(String message) {
            }
        };
    }

    /**
     * Fetches current call data for the event rather than reusing mMurmurData, then joins with
     * RECONNECT. A failed fetch closes the video.
     */
    private void reconnectCall(EventData eventData) {
        new CallDataRetriver(eventData) {
            @Override
            public void onSuccess(EventData eventData, MurmurData murmurData) {
                hearoCallJoin(eventData, murmurData, JoinType.RECONNECT);
            }

            @Override
            public void onFailureMsg() {
                videoDisplayFragment.closeVideoFragment();
            }
        };
    }

    public void reconnect_call() {
        if (HearoUtils.hasInternet() && mMurmurData != null && JoinedEventViewModel.getEventData() != null) {
            HearoCall.getInstance().connectMumbleCall(mMurmurData, JoinedEventViewModel.getEventData());
        }
    }

    /**
     * Joins only when the event differs from the one joined, no event is joined yet, or the call
     * is down, and only with internet. Switching between two known ids clears chats, and a
     * community event also opens the chat page. The event is stored before chat history loads and
     * before connecting, since both read JoinedEventViewModel. The old call is disconnected before
     * the new one connects.
     */
    public void hearoCallJoin(EventData eventData, MurmurData murmurData, JoinType joinType) {
        if (JoinedEventViewModel.getEventData() == null || !JoinedEventViewModel.getEventData().getId().equals(eventData.getId()) || !HearoCall.isCallConnected()) {
            if (HearoUtils.hasInternet()) {
                roomShareId = null;
                if (JoinedEventViewModel.getEventData() != null && JoinedEventViewModel.getEventData().getId() != null && eventData.getId() != null && !eventData.getId().equals(JoinedEventViewModel.getEventData().getId())) {
                    ChatViewModel chatViewModel = ChatViewModel.Companion.getInstance();
                    chatViewModel.clearChats();
                    chatViewModel.setHasNewChat(false);
                    if (eventData.isCommunityEvent()) {
                        inboxButtonClick(true);
                    }
                }
                JoinedEventViewModel.setEventData(eventData);
                ChatViewModel.Companion.getInstance().getChatHistory();
                Tracking.joinUser(joinType);
                clearMumble(eventData);
                mMurmurData = murmurData;
                HearoCall.getInstance().connectMumbleCall(murmurData, JoinedEventViewModel.getEventData());
                JoinedUserAdapter.getInstance().notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the owner of the joined event can set its video. For anyone else the call does nothing.
     */
    public void playVideo(Video video) {
        EventData eventData = JoinedEventViewModel.getEventData();
        if (eventData != null && eventData.getOwner().equals(UserPrefs.getMyUserId())) {
            eventData.setVideo(video);
            VideoDisplayFragment.checkAndOpen(eventData);
        }
    }

    /**
     * The observer is bound to this fragment's lifecycle, so privacy changes recolour the brand
     * area only while the fragment is alive.
     */
    private void setUpBrandLayout() {
        refreshHearoPublicTag();
        JoinedEventViewModel.getInstance().getPrivacyFlagRefresher().observe(this, aBoolean -> {
            refreshHearoPublicTag();
        });
    }

    /**
     * Three backgrounds: public and visible gives green, public and not visible gives transparent,
     * and private gives blue whatever the visible flag is. Skipped when the fragment is not added.
     */
    public void refreshHearoPublicTag() {
        if (isAdded()) {
            if (!mPrefsManager.getPrivateFlag() && mPrefsManager.getVisibleFlag()) {
                binding.brandLayout.setBackgroundResource(R.drawable.curved_brand_green);
            } else if (!mPrefsManager.getPrivateFlag() && !mPrefsManager.getVisibleFlag()) {
                binding.brandLayout.setBackgroundResource(R.drawable.curved_brand_transparent);
            } else {
                binding.brandLayout.setBackgroundResource(R.drawable.curved_brand_blue);
            }
        }
    }

    public void initNewUi() {
        binding.tabControlLayout.invitePlusButton.setVisibility(View.VISIBLE);
        binding.tabControlLayout.inviteCountButton.setVisibility(View.GONE);
        changeCloseButtonBehaviour();
        binding.tabControlLayout.inboxButton.setImageResource(R.drawable.chat_allread);

        VideoViewModel.getInstance().getUiData().observe(this, uiData -> {
            changeCloseButtonBehaviour();
        });

        ChatViewModel chatViewModel = ChatViewModel.Companion.getInstance();
        // A new-chat signal also refreshes the featured page's adapters. The unread icon shows
        // only when the chat page is not open.
        chatViewModel.isNewChatAvailable().observe(this, isUnread -> {
            if (featuredEventsFragment != null) {
                featuredEventsFragment.refreshAdapters();
            }
            if (binding.viewPager.getCurrentItem() == 2) {
                binding.tabControlLayout.inboxButton.setImageResource(R.drawable.chat_allread);
            } else {
                binding.tabControlLayout.inboxButton.setImageResource(isUnread ? R.drawable.chat_unread : R.drawable.chat_allread);
            }
        });

        //Online user count and count icons
        InviteViewModel.getInstance().getOnlineUsers().observe(this, onlineF -> {
            // Counts above 9 show a single symbol instead of a number: 12 shows the symbol, 4
            // shows "4". Any count above 0 swaps the plus button for the count button.
            String badge = (onlineF > 9) ? "\u221e" : String.valueOf(onlineF);
            binding.tabControlLayout.inviteCountText.setText(badge);
            if (onlineF > 0) {
                binding.tabControlLayout.invitePlusButton.setVisibility(View.GONE);
                binding.tabControlLayout.inviteCountButton.setVisibility(View.VISIBLE);
            } else {
                binding.tabControlLayout.invitePlusButton.setVisibility(View.VISIBLE);
                binding.tabControlLayout.inviteCountButton.setVisibility(View.GONE);
            }
        });

        // Pages are 0 invite, 1 featured events and 2 chat. A limit of 3 keeps all three pages
        // created.
        // Pages the adapter restored itself are reused, so the fields point to the shown pages.
        Fragment restoredPage = getChildFragmentManager().findFragmentByTag("f0");
        if (restoredPage instanceof InviteFragment) {
            inviteFragment = (InviteFragment) restoredPage;
        }
        restoredPage = getChildFragmentManager().findFragmentByTag("f1");
        if (restoredPage instanceof FeaturedEventsFragment) {
            featuredEventsFragment = (FeaturedEventsFragment) restoredPage;
        }
        restoredPage = getChildFragmentManager().findFragmentByTag("f2");
        if (restoredPage instanceof InboxFragment) {
            inboxFragment = (InboxFragment) restoredPage;
        }
        binding.viewPager.setAdapter(new ScreenSlidePagerAdapter(this));
        // Page 1 (featured events) is the start page, selected without animation. Selecting page 2
        // marks chats as read.
        binding.viewPager.setOffscreenPageLimit(3);
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateTabUi(position);
                if (position == 2) {
                    chatViewModel.setHasNewChat(false);
                }
                super.onPageSelected(position);
            }
        });
        binding.viewPager.setCurrentItem(1, false);
    }

    /**
     * Mini window shows the control bar unless picture-in-picture is active, and full window
     * always hides it. Message 1 is then re-posted so the bar hides 2.5 s after the last touch.
     */
    public void resetTabUiTimer() {
        if (screenMode == ScreenMode.MINIWINDOW) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MainActivity.mContext.isInPictureInPictureMode()) {
                binding.tabControlLayout.getRoot().setVisibility(View.GONE);
            } else {
                binding.tabControlLayout.getRoot().setVisibility(View.VISIBLE);
            }
        } else {
            binding.tabControlLayout.getRoot().setVisibility(View.GONE);
        }
        videoDisplayFragment.setSwipeDownVisibility();
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 2500);
        }
    }

    public void setMiniVideoHeight() {

    }

    /**
     * For the owner's own event, a video gives a white close icon, other users in a connected call
     * give a hang-up icon, and otherwise the button is hidden. A guest always gets hang-up, and no
     * event hides the button. It ends by updating the register banner.
     */
    public void changeCloseButtonBehaviour() {
        if (!isFragmentActive() || binding == null)
            return;
        EventData eventData = JoinedEventViewModel.getEventData();
        if (eventData != null) {
            boolean isParty = eventData.getOwner().equals(UserPrefs.getMyUserId());
            if (isParty) {
                if (videoDisplayFragment.hasVideo()) {
                    binding.tabControlLayout.closeButton.setImageResource(R.drawable.close_icon_white);
                    binding.tabControlLayout.closeButton.setVisibility(View.VISIBLE);
                } else {
                    // userCount() > 1 means someone besides the user is in the call; in this file
                    // the count is only ever checked against 1.
                    if (HearoCall.isCallConnected() && HearoCall.getUser() != null && HearoCall.getUser().userCount() > 1) {
                        binding.tabControlLayout.closeButton.setVisibility(View.VISIBLE);
                        binding.tabControlLayout.closeButton.setImageResource(R.drawable.call_hang_up);
                    } else {
                        binding.tabControlLayout.closeButton.setVisibility(View.GONE);
                    }
                }
            } else {
                binding.tabControlLayout.closeButton.setVisibility(View.VISIBLE);
                binding.tabControlLayout.closeButton.setImageResource(R.drawable.call_hang_up);
            }
        } else {
            binding.tabControlLayout.closeButton.setVisibility(View.GONE);
        }
        changeRegisterButtonBehaviour();
    }

    /**
     * The whole banner bar hides after the register row is closed, in full window or in
     * picture-in-picture. Otherwise the bar shows, and the register row appears only while the 20
     * s timer runs for a party-joined user whose mail is not verified.
     */
    public void changeRegisterButtonBehaviour() {
        if (binding != null) {
            if (isRegisterButtonClosed || screenMode == ScreenMode.FULLWINDOW || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mActivity.isInPictureInPictureMode())) {
                binding.lvBanner.getRoot().setVisibility(View.GONE);
            } else {
                if (isRegisterBannerTimerDisplayed || !mPrefsManager.isUserPartyJoined()) {
                    binding.lvBanner.registerLayout.setVisibility(View.GONE);
                } else {
                    binding.lvBanner.registerLayout.setVisibility(UserPrefs.isMailVerified() ? View.GONE : View.VISIBLE);
                }
                binding.lvBanner.getRoot().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirrors the icon chosen in changeCloseButtonBehaviour. The owner closes the video if there
     * is one. Otherwise, with others in the call, the owner sends the app to the background and
     * leaves the call. A guest leaves the call and closes the video.
     */
    public void closeButtonClick() {
        EventData eventData = JoinedEventViewModel.getEventData();
        if (eventData != null) {
            if (eventData.getOwner().equals(UserPrefs.getMyUserId())) {
                if (videoDisplayFragment.hasVideo()) {
                    videoDisplayFragment.closeVideoFragment();
                } else {
                    if (HearoCall.isCallConnected() && HearoCall.getUser() != null && HearoCall.getUser().userCount() > 1) {
                        mActivity.moveTaskToBack(true);
                        cutCallFromUi();
                    }
                }
            } else {
                cutCallFromUi();
                videoDisplayFragment.closeVideoFragment();
            }
        }
        changeCloseButtonBehaviour();
        setMiniVideoHeight();
    }

    /**
     * True while a video shows, or while the connected call has users besides this one.
     */
    public boolean hasVideoOrUser() {
        if (videoDisplayFragment.isFragmentActive() && videoDisplayFragment.hasVideo()) {
            return true;
        } else {
            return HearoCall.isCallConnected() && HearoCall.getUser() != null && HearoCall.getUser().userCount() > 1;
        }
    }

    /**
     * Decides whether the call should be kept. A showing video always keeps it. Otherwise an owner
     * keeps it only with others present, and a guest keeps it while connected. With no event it
     * returns false.
     */
    public boolean haveToStayCall() {
        EventData eventData = JoinedEventViewModel.getEventData();
        if (videoDisplayFragment.isFragmentActive() && videoDisplayFragment.hasVideo()) {
            return true;
        } else {
            if (eventData != null) {
                if (eventData.getOwner().equals(UserPrefs.getMyUserId())) {
                    return HearoCall.isCallConnected() && HearoCall.getUser() != null && HearoCall.getUser().userCount() > 1;
                } else {
                    return HearoCall.isCallConnected();
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Also cancels every notification of the app, since the chats they point to are now on screen.
     * It switches to mini window so the chat page has room.
     */
    private void inboxButtonClick(boolean smoothScroll) {
        binding.tabControlLayout.inboxButton.setImageResource(R.drawable.chat_allread);
        binding.viewPager.setCurrentItem(2, smoothScroll);
        updateTabUi(2);
        miniWindow();
        ChatViewModel.Companion.getInstance().setHasNewChat(false);
        NotificationManagerCompat.from(mActivity).cancelAll();
    }

    public void inboxButtonClick() {
        inboxButtonClick(false);
    }

    /**
     * Highlights the selected tab with a background and full opacity and dims the others to 0.6.
     * Both invite buttons follow index 0, since only one of them is visible at a time.
     */
    private void updateTabUi(int index) {
        binding.tabControlLayout.invitePlusButton.setBackgroundResource((index == 0) ? R.drawable.curved_rec_tab_selected : 0);
        binding.tabControlLayout.inviteCountButton.setBackgroundResource((index == 0) ? R.drawable.curved_rec_tab_selected : 0);
        binding.tabControlLayout.playButton.setBackgroundResource((index == 1) ? R.drawable.curved_rec_tab_selected : 0);
        binding.tabControlLayout.inboxButton.setBackgroundResource((index == 2) ? R.drawable.curved_rec_tab_selected : 0);

        float selAlpha = 1.0f;
        float notSelAlpha = 0.6f;
        binding.tabControlLayout.invitePlusButton.setAlpha((index == 0) ? selAlpha : notSelAlpha);
        binding.tabControlLayout.inviteCountButton.setAlpha((index == 0) ? selAlpha : notSelAlpha);
        binding.tabControlLayout.playButton.setAlpha((index == 1) ? selAlpha : notSelAlpha);
        binding.tabControlLayout.inboxButton.setAlpha((index == 2) ? selAlpha : notSelAlpha);
        mActivity.hideKeyboard();
        mActivity.requestFullScreen();
    }

    /**
     * Unlike the play button, it also switches to mini window and reloads both the inbox and the
     * invite list.
     */
    public void inviteButtonClick() {
        binding.viewPager.setCurrentItem(0);
        updateTabUi(0);
        InviteViewModel.getInstance().loadInboxFromApi();
        refreshInvitePageContent();
        miniWindow();
    }

    void playButtonClick() {
        binding.viewPager.setCurrentItem(1);
        updateTabUi(1);
        FeaturedEventViewModel.getInstance().loadData();
        EventViewModel.getInstance().loadData();
    }

    private void setUpClickListners() {
        binding.tabControlLayout.playButton.setOnClickListener(v -> playButtonClick());
        binding.tabControlLayout.inviteCountButton.setOnClickListener(v -> inviteButtonClick());
        binding.tabControlLayout.invitePlusButton.setOnClickListener(v -> inviteButtonClick());

        binding.tabControlLayout.inboxButton.setOnClickListener(v -> inboxButtonClick());
        binding.tabControlLayout.closeButton.setOnClickListener(v -> closeButtonClick());
        binding.lvBanner.remoteBanner.setOnClickListener(v -> remoteBannerClick());
        binding.lvBanner.remoteBannerCloseButton.setOnClickListener(v -> remoteBannerCloseClick());
        binding.lvBanner.registerButton.setOnClickListener(v -> registerAccount());
        binding.lvBanner.closeRegisterButton.setOnClickListener(v -> closeRegisterButtonClick());
        binding.tabControlLayout.settingsButton.setOnClickListener(v -> settingFragment());
        binding.tabControlLayout.volumeIcon.setOnClickListener(v -> volumeClick());
    }

    /**
     * In picture-in-picture with the mini window, the whole parent layout is hidden so that only
     * the video shows. Any other state shows it.
     */
    private void checkVideoForPIPMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MainActivity.mContext.isInPictureInPictureMode() && screenMode == ScreenMode.MINIWINDOW) {
            binding.parentLayout.setVisibility(View.GONE);
        } else {
            binding.parentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * createFragment returns the instances held in the fields, which initNewUi swaps for restored
     * pages first. Any position from 2 upward gives the chat page, and getItemCount keeps
     * positions at 0 to 2.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(Fragment fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return inviteFragment;
            } else if (position == 1) { // Middle tab
                return featuredEventsFragment;
            } else { // 2 chat tab
                return inboxFragment;
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    /**
     * Back leaves full window first. From mini window it moves the task to the background rather
     * than finishing, so the call can keep running.
     */
    public void onBackPress() {
        if (screenMode == ScreenMode.FULLWINDOW) {
            miniWindow();
        } else {
            mActivity.moveTaskToBack(true);
        }
    }

    public enum ScreenMode {
        FULLWINDOW, MINIWINDOW;
    }

    /**
     * Page instances returned by the pager adapter. initNewUi replaces them with restored pages so
     * that calls such as refreshAdapters reach the pages on screen.
     */
    public InboxFragment inboxFragment = new InboxFragment();
    InviteFragment inviteFragment = new InviteFragment();
    FeaturedEventsFragment featuredEventsFragment = new FeaturedEventsFragment();

    /**
     * Started by changeUserAvatar. Its picker result comes back through onActivityResult.
     */
    AvatarUploader avatarUploader = new AvatarUploader();
    public final MutableLiveData<Boolean> showUserAvatar = new MutableLiveData<>(true);
}
