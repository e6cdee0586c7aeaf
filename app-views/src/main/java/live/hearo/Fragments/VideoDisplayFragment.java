/*
 * Shows and drives the party's video. applyEventData compares the event's video URL with mVideoId
 * and then closes the player, starts a new extraction through ExtractPlayerHandler, or only
 * re-syncs. Each extractor answer is dropped unless its URL still equals mVideoId, so a late
 * result for a replaced video never plays. checkEventVideoSync turns the sync into a target
 * position and play state. Play/pause, seeks, scrubs and close rewrite the sync through setSync
 * and post it only when canControl allows. PlayerManager reports back through the Listener methods
 * at the end, which refresh the button, the debug overlay and errors.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import live.hearo.Adapter.JoinedUserAdapter;
import live.hearo.Adapter.ReactionAdapter;
import live.hearo.DataRetriver.ExtractPlayerHandler;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Dialog.OpenLinkDialog;
import live.hearo.Model.event.Cta;
import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Sync;
import live.hearo.Model.event.Video;
import live.hearo.Model.tv.ExtractorModel;
import live.hearo.Model.tv.ExtractorSubtitle;
import live.hearo.Model.tv.Mp4Format;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.DateTimeUtils;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.VideoUtils;
import live.hearo.databinding.FragmentVideoDisplayBinding;
import live.hearo.databinding.LayoutVideoInfoBinding;
import live.hearo.network.NetworkEventPost;
import live.hearo.providers.cast.MediaPlayerItem;
import live.hearo.providers.cast.PlayerManager;
import live.hearo.viewmodel.JoinedEventViewModel;

/**
 * The party's video in TabFragment's brandLayout: resolves the event's video URL through the
 * extractor, plays it with PlayerManager and keeps it in step with the event's sync (startedAt:
 * the wall-clock second at which position 0 played; paused: the position in seconds while paused).
 * The owner, a host with shared controls or an admin drive the sync; the others follow it.
 */
public class VideoDisplayFragment extends BaseFragment implements PlayerManager.Listener {

    /**
     * The DRM scheme id given to every DrmConfiguration that loadVideo builds when the extractor
     * returns a license URL.
     */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    /**
     * Drift allowed before checkEventVideoSync seeks: a player at 10.5 s with a target of 12 s
     * (1.5 s apart) is left alone, one at 9 s (3 s apart) is moved.
     */
    private static final long SYNC_TOLERANCE_MS = 2000;

    /**
     * Inflated in onCreateView; several public methods test it for null because they can be called
     * before the view exists.
     */
    public FragmentVideoDisplayBinding binding;
    /**
     * Created in onViewCreated, released and nulled in onDestroyView, so every use checks it for
     * null first.
     */
    public PlayerManager playerManager;
    /** The URL of the video being played; null when none is. */
    public String mVideoId;
    /**
     * Set together with mVideoId in loadVideo but never cleared in this class, so it keeps the
     * last URL after a close or reload.
     */
    public String lastPlayedUrl;
    /** When a provider needs a sign-in, ExtractPlayerHandler opens it at once. */
    public boolean autoLogin = true;
    /**
     * Replaced whole by setEventData; setSync changes its Sync in place before posting it.
     */
    private EventData eventData;
    /**
     * Read only by setSwipeDownVisibility, which shows the swipe-down button in FULLWINDOW alone.
     */
    private TabFragment.ScreenMode screenMode = TabFragment.ScreenMode.MINIWINDOW;
    /**
     * Qualities from the last extraction that returned MP4 formats, handed to
     * TrackSelectionFragment; null for manifest videos and until such a result arrives.
     */
    private List<Mp4Format> mp4Formats;
    /**
     * Headers that came with those formats; changeVideoQuality reuses them for whichever quality
     * is picked.
     */
    private Map<String, String> mp4Headers;
    /**
     * One fixed Runnable, so showVideoInfo can remove its own pending repost before posting again
     * and keep a single once-a-second loop.
     */
    private final Runnable videoInfoUpdate = this::showVideoInfo;
    /** The network clock less the device's, asked once when the debug overlay first shows. */
    private volatile Long networkOffsetMs;
    /**
     * Set before the request starts, so only the first overlay refresh asks for network time even
     * while the answer is still null.
     */
    private boolean networkOffsetAsked;

    /**
     * Opens the event's video in the party screen. A video just picked (no sync yet) by one who
     * controls the joined party starts now and is sent to the party; one opened outside any event
     * starts now here.
     */
    public static void checkAndOpen(EventData data) {
        // Without an existing TabFragment there is nowhere to play, so the call is dropped.
        TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
        if (tabFragment == null || data == null || data.getVideo() == null) {
            return;
        }
        Sync sync = data.getSync();
        // A fresh pick: a URL, a sync with neither startedAt nor paused, a user who may control,
        // and the joined party being this same event.
        if (data.getVideo().getUrl() != null && sync != null && sync.getStartedAt() == null && sync.getPaused() == null
                && canControl() && JoinedEventViewModel.getEventData() != null
                && JoinedEventViewModel.getEventData().getId().equals(data.getId())) {
            // Seconds with a fraction: at 5123 ms this stores 5.123, so checkEventVideoSync soon
            // computes a position near 0 and plays.
            sync.setStartedAt(System.currentTimeMillis() / 1000.0);
            // The video is stored for the party and the play state posted, so other clients follow
            // the same startedAt.
            PartyDataRetriver.updateVideo(data.getVideo(), data.getId());
            new NetworkEventPost().updatePlayEvent(data, true);
        } else if (data.getVideo().getUrl() != null && data.getId() == null && sync != null && sync.getStartedAt() == null && sync.getPaused() == null) {
            // a video opened outside any event (as after a provider sign-in) plays here from now
            sync.setStartedAt(System.currentTimeMillis() / 1000.0);
        }
        // Every path that gets past the first check ends here; a sync that is already set is
        // played as it stands.
        tabFragment.playVideo(data);
    }

    /** The owner of the joined party, anyone when controls are shared, or an admin. */
    private static boolean canControl() {
        EventData joined = JoinedEventViewModel.getEventData();
        if (joined == null) {
            // Outside any joined party nothing is shared, so the local user always controls.
            return true;
        }
        // Any one of owner match, shared controls or an admin flag on my user data is enough.
        return joined.getOwner().equals(UserPrefs.getMyUserId()) || joined.sharedControls
                || (UserPrefs.getMyUserData() != null && UserPrefs.getMyUserData().isAdmin);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVideoDisplayBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is passed as the player's Listener; the overrides at the end of the class
        // receive its callbacks.
        playerManager = new PlayerManager(this, binding.playerView, binding.timebar, mActivity);
        playerManager.setPositionView(binding.positionView);
        binding.joinedUserRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        binding.joinedUserRecyclerView.setAdapter(JoinedUserAdapter.getInstance());
        binding.reactionAnimRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        binding.reactionAnimRecyclerView.setAdapter(ReactionAdapter.getInstance());
        binding.playPauseButton.setOnClickListener(v -> playPauseClick());
        binding.retryButton.setOnClickListener(v -> reloadClick());
        binding.closeButton.setOnClickListener(v -> closeVideoFragment());
        binding.videoSettings.setOnClickListener(v -> videoSettingsClick());
        // A manual sign-in tap sets autoLogin back to true before reloading, because
        // showProviderLogin turns it off after the first prompt.
        binding.providerLoginButton.setOnClickListener(v -> {
            autoLogin = true;
            reloadClick();
        });
        // Tapping the video toggles the controls; displayControls still keeps them hidden when
        // there is no video.
        binding.parentLayout.setOnClickListener(v -> displayControls(binding.controlsLayout.getVisibility() != View.VISIBLE));
        // the tab bar's jobs, which full screen hides (TabFragment.setUpClickListners)
        binding.swipeDownButton.setOnClickListener(v -> tab().miniWindow());
        binding.fullscreenIcon.setOnClickListener(v -> tab().fullScreenMode());
        binding.settingsLayout.setOnClickListener(v -> tab().settingFragment());
        binding.notificationButton.setOnClickListener(v -> {
            tab().miniWindow();
            tab().inboxButtonClick();
        });
        binding.inviteButton.setOnClickListener(v -> {
            tab().miniWindow();
            tab().inviteButtonClick();
        });
        binding.volumeIcon.setOnClickListener(v -> tab().volumeClick());
        // Steps come from ExoPlayer's default seek increments, negated for rewind.
        binding.playRewind.setOnClickListener(v -> seekBy(-C.DEFAULT_SEEK_BACK_INCREMENT_MS));
        binding.playForward.setOnClickListener(v -> seekBy(C.DEFAULT_SEEK_FORWARD_INCREMENT_MS));
        // The banner opens its link only when the current event's CTA has a non-empty URL.
        binding.ctaLayout.setOnClickListener(v -> {
            Cta cta = eventData != null ? eventData.getCta() : null;
            if (cta != null && cta.getUrl() != null && !cta.getUrl().isEmpty()) {
                new OpenLinkDialog(cta.getUrl());
            }
        });
        // Starts with no URL so applyEventData sees the event's video as new and loads it; with no
        // event yet it does nothing.
        mVideoId = null;
        showVideoLayout(false);
        applyEventData();
    }

    @Override
    public void onDestroyView() {
        // Clearing mVideoId as well makes a recreated view extract and load the video again rather
        // than only re-sync.
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
        mVideoId = null;
        super.onDestroyView();
    }

    /**
     * True from loadVideo until a close or reload clears mVideoId, including while extraction runs
     * or after it failed.
     */
    public boolean hasVideo() {
        return mVideoId != null;
    }

    /**
     * Judged by substring of the web URL, so any URL containing either host name counts.
     */
    public boolean isYoutubeVideo() {
        return mVideoId != null && (mVideoId.contains("youtube.com") || mVideoId.contains("youtu.be"));
    }

    public boolean isVideoLayoutShowing() {
        return binding != null && binding.videoLayout.getVisibility() == View.VISIBLE;
    }

    public EventData getEventData() {
        return eventData;
    }

    public void setEventData(EventData eventData) {
        this.eventData = eventData;
        applyEventData();
    }

    /** Party data that changed elsewhere (a control message or a refresh). */
    public void updateEventData(EventData data) {
        // Null data is ignored, and so is data for another event once the current one has an id;
        // with no event, or one without an id, any data is taken.
        if (data == null || (eventData != null && eventData.getId() != null && !eventData.getId().equals(data.getId()))) {
            return;
        }
        setEventData(data);
    }

    /** Plays the event's video, a new one from the start, or closes it when the event has none. */
    private void applyEventData() {
        // Nothing happens when the fragment isn't active or has no event; onViewCreated calls this
        // again, so data set before the view existed is applied then.
        if (!isFragmentActive() || eventData == null) {
            return;
        }
        // the party's banner (EventBannerFragment), when its owner has it on
        Cta cta = eventData.getCta();
        binding.ctaLayout.setVisibility(cta != null && cta.enabled ? View.VISIBLE : View.GONE);
        binding.ctaText.setText(cta != null ? cta.getText() : null);
        Video video = eventData.getVideo();
        String url = video != null ? video.getUrl() : null;
        // With no URL the local player closes; a URL other than mVideoId loads anew; the same URL
        // only re-syncs position and play state.
        if (url == null) {
            closeOtherVideoFragment();
        } else if (!url.equals(mVideoId)) {
            loadVideo(video);
        } else {
            checkEventVideoSync();
        }
    }

    /**
     * mVideoId is set before extraction starts, so each callback can compare its captured url with
     * it and drop answers for a video replaced meanwhile.
     */
    private void loadVideo(Video video) {
        String url = video.getUrl();
        mVideoId = url;
        lastPlayedUrl = url;
        // Old qualities are cleared so the settings panel never lists formats of the previous
        // video.
        mp4Formats = null;
        showVideoLayout(true);
        showError(null);
        binding.loadingIndicator.setVisibility(View.VISIBLE);
        binding.videoNameView.setText(video.getName());
        binding.videoChannelView.setText(video.getChannel());
        // The result comes back through whichever override below the handler calls.
        new ExtractPlayerHandler(url) {
            @Override
            public void onSuccess(String manifestUrl, String widevineLicenseUrl, int type, List<ExtractorSubtitle> subtitles, Map<String, String> playerData) {
                MediaPlayerItem.Builder builder = item(url, video, manifestUrl, playerData).setVideoSourceType(type).setSubtitles(subtitles);
                if (widevineLicenseUrl != null) {
                    // In this variant the DRM configuration carries the player headers too; the
                    // two-argument onSuccess builds one without them.
                    builder.setDrmConfiguration(new MediaPlayerItem.DrmConfiguration(WIDEVINE_UUID, widevineLicenseUrl, playerData));
                }
                play(url, builder.build());
            }

            @Override
            public void onSuccess(String manifestUrl, String widevineLicenseUrl) {
                MediaPlayerItem.Builder builder = item(url, video, manifestUrl, null);
                if (widevineLicenseUrl != null) {
                    builder.setDrmConfiguration(new MediaPlayerItem.DrmConfiguration(WIDEVINE_UUID, widevineLicenseUrl));
                }
                play(url, builder.build());
            }

            @Override
            public void onSuccess(String manifestUrl, Map<String, String> playerData) {
                play(url, item(url, video, manifestUrl, playerData).build());
            }

            @Override
            public void onSuccess(List<Mp4Format> playerDataList, Map<String, String> playerData) {
                // Checked here, not only in play, because this path stores mp4Formats and
                // mp4Headers before play runs.
                if (!url.equals(mVideoId)) {
                    return;
                }
                // A null or empty list is handled like any failure.
                if (playerDataList == null || playerDataList.isEmpty()) {
                    onFailure();
                    return;
                }
                mp4Formats = playerDataList;
                mp4Headers = playerData;
                // Picks the tallest format; only a strictly greater height replaces the current
                // pick, so with heights 360, 720, 720 the first 720 wins.
                Mp4Format best = playerDataList.get(0);
                for (Mp4Format format : playerDataList) {
                    if (format.getHeight() > best.getHeight()) {
                        best = format;
                    }
                }
                play(url, item(url, video, best.getUrl(), playerData).build());
            }

            @Override
            public void showProviderLogin(ExtractorModel extractorModel) {
                if (isFragmentActive() && url.equals(mVideoId)) {
                    // Turned off once the prompt shows; providerLoginButton sets it back to true.
                    autoLogin = false;
                    binding.loadingIndicator.setVisibility(View.GONE);
                    binding.providerLoginLayout.setVisibility(View.VISIBLE);
                    binding.providerLoginHelp.setText(extractorModel.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                if (url.equals(mVideoId)) {
                    showError(message);
                }
            }

            @Override
            public void onFailure() {
                if (url.equals(mVideoId)) {
                    showError(VideoUtils.INSTANCE.getPlayerError(0));
                }
            }
        };
    }

    /**
     * Shared builder for every play path: webUrl is the party's URL, videoUrl the resolved stream,
     * and headers may be null.
     */
    private static MediaPlayerItem.Builder item(String webUrl, Video video, String videoUrl, Map<String, String> headers) {
        return new MediaPlayerItem.Builder().setWebUrl(webUrl).setVideoUrl(videoUrl)
                .setVideoName(video.getName()).setVideoChannel(video.getChannel())
                .setThumbnailUrl(video.getThumbnail()).setHeaders(headers);
    }

    /**
     * Drops results that arrive after the view is gone or the video changed; after prepare it
     * syncs, so a video joined late starts at the party's position rather than 0.
     */
    private void play(String url, MediaPlayerItem item) {
        if (!isFragmentActive() || playerManager == null || !url.equals(mVideoId)) {
            return;
        }
        binding.loadingIndicator.setVisibility(View.GONE);
        binding.providerLoginLayout.setVisibility(View.GONE);
        playerManager.prepare(item);
        checkEventVideoSync();
    }

    /** Seeks and plays or pauses as the event's sync says. */
    public void checkEventVideoSync() {
        if (!isFragmentActive() || playerManager == null || !hasVideo() || eventData == null || eventData.getSync() == null) {
            return;
        }
        Sync sync = eventData.getSync();
        long position;
        boolean play;
        // Paused wins over startedAt: paused 42.5 gives position 42500 and play false.
        if (sync.getPaused() != null) {
            position = (long) (sync.getPaused() * 1000);
            play = false;
        } else if (sync.getStartedAt() != null) {
            // Now minus the start in ms: startedAt 100.0 at now 130250 ms gives 30250; a start in
            // the future gives 0.
            position = Math.max(0, System.currentTimeMillis() - (long) (sync.getStartedAt() * 1000));
            play = true;
        } else {
            // Neither value set means a video picked but not started, so the player is left as it
            // is.
            return;
        }
        // Seeks only past the tolerance, so small drift doesn't make the picture jump on every
        // sync message.
        if (Math.abs(playerManager.getCurrentPosition() - position) > SYNC_TOLERANCE_MS) {
            playerManager.seekTo(position);
        }
        playerManager.setPlayWhenReady(play);
        refreshInfo();
    }

    /** Plays again when the player stopped on its own, as after a network loss. */
    public void checkAndReload() {
        // Only while the party plays (paused is null) and the player neither plays nor loads;
        // reloadClick then extracts again and re-syncs from the sync.
        if (hasVideo() && playerManager != null && !playerManager.isPlaying() && !playerManager.isLoading()
                && eventData != null && eventData.getSync() != null && eventData.getSync().getPaused() == null) {
            reloadClick();
        }
    }

    public void reloadClick() {
        // Forgetting the URL makes applyEventData treat the same video as new, so extraction runs
        // again and the position comes from the sync.
        mVideoId = null;
        applyEventData();
    }

    /** Plays the chosen quality from where the video is now. */
    public void changeVideoQuality(Mp4Format mp4Format) {
        if (playerManager == null || eventData == null || eventData.getVideo() == null || mVideoId == null) {
            return;
        }
        // Position and play state are read before play, which prepares the new item and seeks to
        // the sync; they are then restored so the switch continues where it was, here only.
        long position = playerManager.getCurrentPosition();
        boolean playing = playerManager.getPlayWhenReady();
        play(mVideoId, item(mVideoId, eventData.getVideo(), mp4Format.getUrl(), mp4Headers).build());
        playerManager.seekTo(position);
        playerManager.setPlayWhenReady(playing);
    }

    /** The panel of audio and subtitle tracks, subtitle size, quality and version of the video playing. */
    private void videoSettingsClick() {
        if (playerManager == null || eventData == null || !hasVideo()) {
            return;
        }
        // Added over the activity's root layout; commitAllowingStateLoss means a tap after state
        // was saved doesn't throw.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_splash_screen, TrackSelectionFragment.newInstance(playerManager, eventData, mp4Formats), "TrackSelectionFragment")
                .commitAllowingStateLoss();
    }

    private void playPauseClick() {
        // Only a user who may control can toggle; for anyone else the tap does nothing.
        if (playerManager == null || eventData == null || eventData.getSync() == null || !canControl()) {
            return;
        }
        // Toggles from playWhenReady, the intended state, not isPlaying, so a buffering video
        // counts as playing.
        boolean play = !playerManager.getPlayWhenReady();
        // The party is told first, then the local player changes, and the button is redrawn at
        // once instead of waiting for a player callback.
        setSync(playerManager.getCurrentPosition(), play);
        playerManager.setPlayWhenReady(play);
        updateExoplayerViews();
    }

    /** Rewind and Forward: a seek by the player's default step, as a scrub (the party follows). */
    private void seekBy(long stepMs) {
        if (playerManager == null || !hasVideo()) {
            return;
        }
        // Clamped to 0..duration: at 4 s a step of -10000 ms gives 0; the upper bound applies only
        // when the duration is known.
        long position = Math.max(0, playerManager.getCurrentPosition() + stepMs);
        long duration = playerManager.getCurrentPlayer().getDuration();
        if (duration != C.TIME_UNSET) {
            position = Math.min(position, duration);
        }
        playerManager.seekTo(position);
        // Passed on as a scrub end, which posts the sync only when this user may control;
        // otherwise the jump is local only.
        onScrubStop(position);
    }

    /** Sends the party the position as played now (play) or held (pause). */
    private void setSync(long positionMs, boolean play) {
        // Callers check eventData and its sync first; this method reads them unchecked.
        Sync sync = eventData.getSync();
        if (play) {
            // Stores the wall-clock second at which position 0 would have played: position 30000
            // ms at now 100000 ms gives 70.0. Paused is cleared because it takes precedence in
            // checkEventVideoSync.
            sync.setStartedAt((System.currentTimeMillis() - positionMs) / 1000.0);
            sync.setPaused(null);
        } else {
            // Pausing leaves startedAt as it was and stores the position in seconds, 30000 ms
            // becoming 30.0.
            sync.setPaused(positionMs / 1000.0);
        }
        new NetworkEventPost().updatePlayEvent(eventData, play);
    }

    /** Ends the video for the party (when one controls it) and here. */
    public void closeVideoFragment() {
        EventData joined = JoinedEventViewModel.getEventData();
        // Only a controller of a joined party with a video ends it for everyone, by posting an
        // empty update and storing an empty Video; anyone else only closes locally.
        if (joined != null && canControl() && hasVideo()) {
            new NetworkEventPost().emptyUpdate(joined.getId());
            PartyDataRetriver.updateVideo(new Video(), joined.getId());
        }
        closeOtherVideoFragment();
    }

    /** Stops the video here only; the party goes on. */
    public void closeOtherVideoFragment() {
        // mVideoId is cleared first so hasVideo is false for the UI calls below; the player is
        // stopped, not released, so the same view can play the next video.
        mVideoId = null;
        mp4Formats = null;
        if (playerManager != null) {
            playerManager.stop();
        }
        if (isFragmentActive()) {
            showVideoLayout(false);
        }
        // The tab returns to the mini window whenever it is active.
        TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
        if (tabFragment != null && tabFragment.isFragmentActive()) {
            tabFragment.miniWindow();
        }
    }

    /**
     * Looked up on each call rather than kept, so it follows whichever TabFragment exists now.
     */
    private static TabFragment tab() {
        return HearoUtils.getExistingFragment(TabFragment.class);
    }

    /**
     * The developer settings' debug overlay: the event's sync and the player, again each second
     * while it shows.
     */
    private void showVideoInfo() {
        if (binding == null) {
            return;
        }
        LayoutVideoInfoBinding info = binding.videoOverlayLayout;
        // Every call removes the pending repost first, so hiding stops the loop and showing keeps
        // exactly one.
        boolean show = mPrefsManager.isDebugOverlay() && hasVideo() && playerManager != null;
        info.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
        info.getRoot().removeCallbacks(videoInfoUpdate);
        if (!show) {
            return;
        }
        if (!networkOffsetAsked) {
            networkOffsetAsked = true;
            // The NTP request runs off the main thread; networkOffsetMs is volatile so a later
            // refresh sees it, and until then network time shows "-".
            new Thread(() -> networkOffsetMs = DateTimeUtils.INSTANCE.getCurrentNTPTime().getTime() - System.currentTimeMillis()).start();
        }
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        long now = System.currentTimeMillis();
        long position = playerManager.getCurrentPosition();
        long duration = playerManager.getCurrentPlayer().getDuration();
        Sync sync = eventData != null ? eventData.getSync() : null;
        Double paused = sync != null ? sync.getPaused() : null;
        Double startedAt = sync != null ? sync.getStartedAt() : null;
        // The position the sync expects now: paused 12.0 gives 12000; otherwise startedAt 100.0 at
        // now 103500 ms gives 3500.
        Long synced = paused != null ? Long.valueOf(Math.round(paused * 1000))
                : startedAt != null ? Long.valueOf(now - Math.round(startedAt * 1000)) : null;
        Long offset = networkOffsetMs;
        info.networkTime.setText("Network time: " + (offset == null ? "-" : clock.format(now + offset)));
        info.paused.setText("Paused: " + (paused == null ? "-" : seconds(paused * 1000)));
        info.startedAt.setText("Started at: " + (startedAt == null ? "-" : clock.format((long) (startedAt * 1000))));
        info.systemTime.setText("System time: " + clock.format(now));
        info.videoCurrent.setText("Video position: " + seconds(position));
        info.videoDuration.setText("Video duration: " + (duration == C.TIME_UNSET ? "-" : seconds(duration)));
        // Player minus sync, so positive means ahead: a position of 3800 against 3500 shows 0.300
        // s.
        info.videoOffset.setText("Sync offset: " + (synced == null ? "-" : seconds(position - synced)));
        info.videoRate.setText("Playback speed: " + playerManager.getCurrentPlayer().getPlaybackParameters().speed + "x");
        // Reposts itself each second; refreshInfo also calls this, and the remove above keeps one
        // pending post.
        info.getRoot().postDelayed(videoInfoUpdate, 1000);
    }

    /**
     * Milliseconds to seconds with three decimals: 1500 becomes "1.500 s".
     */
    private static String seconds(double ms) {
        return String.format(Locale.US, "%.3f s", ms / 1000.0);
    }

    public void pinchChange(boolean zoomIn) {
        if (binding != null) {
            // Zoom is a fixed 1.25 scale of the player view, not proportional to the pinch.
            float scale = zoomIn ? 1.25f : 1f;
            binding.playerView.setScaleX(scale);
            binding.playerView.setScaleY(scale);
        }
    }

    public void setSwipeDownVisibility() {
        if (binding != null) {
            binding.swipeDownButton.setVisibility(hasVideo() && screenMode == TabFragment.ScreenMode.FULLWINDOW ? View.VISIBLE : View.GONE);
        }
    }

    public void displayControls(boolean show) {
        if (binding != null) {
            // Controls never show without a video, whatever show says.
            binding.controlsLayout.setVisibility(show && hasVideo() ? View.VISIBLE : View.GONE);
        }
    }

    public void modeChange(TabFragment.ScreenMode mode) {
        // A mode change hides the controls and re-evaluates the swipe-down button for the new
        // mode.
        screenMode = mode;
        displayControls(false);
        setSwipeDownVisibility();
    }

    public void showReactionLayout(boolean show) {
        if (binding != null) {
            binding.reactionAnimRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The participants changed: the list of users under the video follows. */
    public void scrollRefresh() {
        if (binding != null) {
            // Hidden while the adapter has no users.
            binding.userListLayout.setVisibility(JoinedUserAdapter.getInstance().getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resets the loading, login, reload and controls overlays along with the layout; loadVideo
     * turns loading back on after calling this.
     */
    private void showVideoLayout(boolean show) {
        binding.videoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.loadingIndicator.setVisibility(View.GONE);
        binding.providerLoginLayout.setVisibility(View.GONE);
        binding.reloadLayout.setVisibility(View.GONE);
        displayControls(false);
        setSwipeDownVisibility();
    }

    private void showError(String message) {
        if (!isFragmentActive()) {
            return;
        }
        binding.loadingIndicator.setVisibility(View.GONE);
        // A null message hides the reload panel, as loadVideo does when it starts; any message
        // shows it with its retry button.
        binding.reloadLayout.setVisibility(message == null ? View.GONE : View.VISIBLE);
        binding.errorMessageView.setText(message);
    }

    /* PlayerManager.Listener */

    @Override
    public void updateExoplayerViews() {
        if (binding != null && playerManager != null) {
            // Shows pause while playWhenReady is true and play otherwise.
            binding.playPauseButton.setImageResource(playerManager.getPlayWhenReady()
                    ? R.drawable.ic_pause : R.drawable.ic_play);
        }
    }

    @Override
    public void refreshInfo() {
        updateExoplayerViews();
        showVideoInfo();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Reaching the end posts videoEnded for the event from whichever client's player ends.
        if (playbackState == Player.STATE_ENDED && eventData != null) {
            new NetworkEventPost().videoEnded(eventData);
        }
        updateExoplayerViews();
    }

    @Override
    public void onPlayerError(PlaybackException e) {
        showError(VideoUtils.INSTANCE.getPlayerError(e.errorCode));
    }

    /**
     * Nothing happens when a scrub starts; the party hears of it only on stop.
     */
    @Override
    public void onScrubStart() {
    }

    @Override
    public void onScrubStop(long timeMs) {
        // A scrub moves the party only when this user may control, keeping the current play state.
        if (eventData != null && eventData.getSync() != null && canControl() && playerManager != null) {
            setSync(timeMs, playerManager.getPlayWhenReady());
        }
    }
}
