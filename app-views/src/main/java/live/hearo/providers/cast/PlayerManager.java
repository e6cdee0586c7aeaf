/*
 * Wraps one ExoPlayer instance for a screen that shows it in a PlayerView with a custom time bar,
 * and forwards player and scrub events to a single Listener. The constructor builds the track
 * selector, with a lower bitrate cap when data saving is on, then the player, and attaches the
 * view and time bar. Calls to prepare load a MediaPlayerItem, and the query methods answer from
 * the player's play-when-ready flag, state and timeline. On the first tracks change it picks audio
 * and subtitle tracks by system language through selection overrides on the shared trackSelector.
 * Incoming cues are re-centred before the subtitle view draws them.
 */
package live.hearo.providers.cast;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.ui.TimeBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import live.hearo.Dialog.TrackSelectionDialog;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Utils.AppLog;

public class PlayerManager implements Player.Listener, TimeBar.OnScrubListener {

    /**
     * Callbacks for the owning screen; most player events end in refreshInfo, and state, track and
     * error events also call updateExoplayerViews.
     */
    public interface Listener {
        void updateExoplayerViews();

        void refreshInfo();

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(PlaybackException e);

        void onScrubStart();

        void onScrubStop(long timeMs);
    }

    private final Listener listener;
    private final ExoPlayer exoPlayer;
    /**
     * Null until prepare is called, so isHlsVideo, isTimebarShowable and isOffline all return
     * false before then.
     */
    public MediaPlayerItem mediaPlayerItem;
    private final CustomTimeBar timeBar;
    private PlayerView playerView;
    private final Context context;
    public DefaultTrackSelector trackSelector;
    /**
     * Set to false after the first onTracksChanged, so the automatic language choice runs once and
     * later track changes, such as ones made in the dialog, are left as they are.
     */
    public boolean isFirstTimeSetting = true;

    /**
     * Guards against opening a second track dialog while one is on screen; the dialog's dismiss
     * callback clears it.
     */
    private boolean isShowingTrackSelectionDialog;
    DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Bare language code of the device's first locale, compared against each track's normalised
     * language in setUpSubtitle.
     */
    private String systemLanguage;


    public void showSubtitle(boolean showSubtitle) {
        if (playerView.getSubtitleView() != null)
            playerView.getSubtitleView().setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
    }

    /**
     * The track selector must exist before the player because it is handed to the ExoPlayer
     * builder, and the view and time bar are wired to the player only after it is built.
     */
    public PlayerManager(Listener listener, PlayerView playerView,
                         CustomTimeBar timeBar, Context context) {
        this.listener = listener;
        this.playerView = playerView;
        this.timeBar = timeBar;
        this.context = context;

        trackSelector = new DefaultTrackSelector(this.context);
        PrefsManager prefrencesManager = PrefsManager.getInstance();
        // With no data saving the cap is Integer.MAX_VALUE, which leaves video bitrate in effect
        // unlimited; with data saving on, tracks above 1333000 bits per second are not chosen.
        int bitrate = (Integer.MAX_VALUE);
        prefrencesManager.isSubstitleOn();
        if (prefrencesManager.isSaveData())
            bitrate = (1333000);
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(this.context)
                .setMaxVideoBitrate(bitrate)
                .build();
        trackSelector.setParameters(trackSelectorParameters);
        exoPlayer = new ExoPlayer.Builder(this.context)
                .setTrackSelector(trackSelector).build();
        // Exact seeking lands on the requested position instead of the nearest sync frame, so a
        // scrub stop or seekTo reports the same time the player reaches.
        exoPlayer.setSeekParameters(SeekParameters.EXACT);
        timeBar.setPlayer(exoPlayer);
        this.playerView.setPlayer(exoPlayer);
        this.playerView.setVisibility(View.VISIBLE);
        setUpSubtitleFont();
        timeBar.addListener(this);
        exoPlayer.addListener(this);
        exoPlayer.getCurrentTrackGroups();
        final Configuration config =
                Resources.getSystem().getConfiguration();
        // From API 24 the configuration holds a locale list and the first entry is used; older
        // versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLanguage = config.getLocales().get(0).getLanguage();
        } else {
            systemLanguage = config.locale.getLanguage();
        }
    }

    /**
     * Subtitle sizes and styles are fixed here instead of coming from the media file, since
     * embedded sizes and styles are turned off.
     */
    public void setUpSubtitleFont() {

        PrefsManager prefrencesManager = PrefsManager.getInstance();
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setApplyEmbeddedFontSizes(false);
            subtitleView.setApplyEmbeddedStyles(false);
            subtitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Maps the preference to a size in dp: "large" gives 22, "small" gives 12, and any
            // other value gives 15.
            int y = prefrencesManager.getSubtitleFont().equals("large")
                    ? 22 : (prefrencesManager.getSubtitleFont().equals("small") ? 12 : 15);
            subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_DIP, y);
            // White text on a translucent black background with no window colour and no edge
            // effect.
            subtitleView.setStyle(
                    new CaptionStyleCompat(Color.WHITE,
                            Color.parseColor("#66000000"), 0, CaptionStyleCompat.EDGE_TYPE_NONE,
                            Color.WHITE, null));
        }
    }

    public TrackSelector getTrackSelector() {
        return exoPlayer.getTrackSelector();
    }

    public void prepare(MediaPlayerItem mediaPlayerItem) {
        this.mediaPlayerItem = mediaPlayerItem;
        exoPlayer.setMediaSource(mediaPlayerItem.buildMediaSource());
        exoPlayer.prepare();
    }

    /**
     * The view is detached first so it no longer holds the player; after release this manager
     * cannot play again.
     */
    public void release() {
        playerView.setPlayer(null);
        exoPlayer.release();
    }

    public void stop() {
        // Passing true also resets the player, clearing its media and position, so prepare must be
        // called again before playback.
        exoPlayer.stop(true);
    }

    /**
     * Counts as playing only when the player is ready and set to play; buffering with
     * play-when-ready is reported by isLoading instead.
     */
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady()
                && exoPlayer.getPlaybackState() == Player.STATE_READY;
    }

    public boolean isLoading() {
        return exoPlayer.getPlayWhenReady()
                && exoPlayer.getPlaybackState() == Player.STATE_BUFFERING;
    }

    public boolean isPlayable() {
        return exoPlayer.getPlaybackState() == Player.STATE_READY
                || exoPlayer.getPlaybackState() == Player.STATE_BUFFERING;
    }

    /**
     * Requires a known duration on a window that is neither live nor dynamic, so live streams show
     * no time bar.
     */
    public boolean isTimebarShowable() {
        return mediaPlayerItem != null && isPlayable()
                && exoPlayer.getDuration() != C.TIME_UNSET && !exoPlayer.isCurrentWindowLive()
                && !exoPlayer.isCurrentWindowDynamic();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return exoPlayer.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        exoPlayer.seekTo(positionMs);
    }


    public Player getCurrentPlayer() {
        return exoPlayer;
    }

    /**
     * The new view keeps its last frame across a player reset, and the player is detached from the
     * old view before being attached to the new one, so only one view renders it at a time.
     */
    public void setPlayerView(PlayerView playerView) {
        playerView.setKeepContentOnPlayerReset(true);
        this.playerView.setPlayer(null);
        playerView.setPlayer(getCurrentPlayer());
        this.playerView = playerView;
    }


    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public boolean isHlsVideo() {
        return mediaPlayerItem != null && mediaPlayerItem.isLiveHlsVideo();
    }

    /**
     * Same timeline checks as isTimebarShowable, but without requiring the player to be ready or
     * buffering.
     */
    public boolean isOffline() {
        return mediaPlayerItem != null && exoPlayer.getDuration() != C.TIME_UNSET && !exoPlayer.isCurrentWindowLive()
                && !exoPlayer.isCurrentWindowDynamic();
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
        listener.onScrubStart();
    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
    }

    public void setPositionView(TextView positionView) {
        timeBar.setPostionView(positionView);
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        // A canceled scrub leaves the player, and the party, where they were.
        if (canceled) {
            return;
        }
        // The player seeks before the listener is told, so the listener sees the new position.
        exoPlayer.seekTo(position);
        listener.onScrubStop(position);
    }


    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Track groups are only known once tracks change, so the language choice waits for this
        // first callback instead of running in prepare.
        if (isFirstTimeSetting) {
            setUpSubtitle();
            isFirstTimeSetting = false;
        }
        listener.updateExoplayerViews();
        listener.refreshInfo();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        listener.onPlayerError(error);
        listener.updateExoplayerViews();
        listener.refreshInfo();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        AppLog.v("PlayerManager.LISTENER onTimelineChanged");
        listener.refreshInfo();
    }

    @Override
    public void onPlaybackStateChanged(@Player.State int playbackState) {
        AppLog.v("PlayerManager.LISTENER onPlaybackStateChanged");
        // Reads both values from the player, so the listener gets the play-when-ready flag along
        // with the new state.
        listener.onPlayerStateChanged(exoPlayer.getPlayWhenReady(), exoPlayer.getPlaybackState());
        listener.updateExoplayerViews();
        listener.refreshInfo();
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        listener.refreshInfo();
    }

    @Override
    public void onCues(List<Cue> cues) {

        // Cues are drawn only if the current view has a subtitle view; otherwise they are dropped.
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView != null) {

            List<Cue> cues1 = new ArrayList<>();

            for (Cue cue : cues) {
                // Each cue is rebuilt centred, with its line placed at 0.65 of the view height as
                // a fraction, overriding any position from the file.
                Cue cue1 = cue.buildUpon()
                        .setTextAlignment(Layout.Alignment.ALIGN_CENTER)
                        .setLine(0.65f, Cue.LINE_TYPE_FRACTION)
                        .build();
                cues1.add(cue1);
            }
            subtitleView.onCues(cues1);
        }
    }

    @Override
    public void onEvents(Player player, Player.Events events) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        listener.refreshInfo();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        AppLog.v("PlayerManager.LISTENER onPlayWhenReadyChanged");
        listener.refreshInfo();
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        listener.refreshInfo();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        AppLog.v("PlayerManager.LISTENER onIsPlayingChanged");
        listener.refreshInfo();
    }

    @Override
    public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
        listener.refreshInfo();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        listener.refreshInfo();
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                        Player.PositionInfo newPosition,
                                        @Player.DiscontinuityReason int reason) {
        listener.refreshInfo();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        AppLog.v("PlayerManager.LISTENER onPlaybackParametersChanged");
        listener.refreshInfo();
    }

    public void showTrackSelectionDialog() {
        // Returns early if a dialog is already shown or the selector has no tracks worth listing.
        if (isShowingTrackSelectionDialog
                || !TrackSelectionDialog.willHaveContent(trackSelector)) {
            return;
        }
        isShowingTrackSelectionDialog = true;
        TrackSelectionDialog trackSelectionDialog =
                TrackSelectionDialog.createForTrackSelector(trackSelector, (dismissedDialog) -> {
                    isShowingTrackSelectionDialog = false;
                });
        // The context passed to the constructor must be a FragmentActivity here, or the cast
        // throws.
        trackSelectionDialog.show(
                ((FragmentActivity) context).getSupportFragmentManager(), /* tag= */ "TrackSelectionDialog");
    }

    // Prefers a track in the system language, then (audio only) an English track, then the first suitable one.
    public void setUpSubtitle() {
        // Read once per run, so with subtitles off each text renderer goes straight to
        // disableSubtitleTrack.
        boolean substitleOn = PrefsManager.getInstance().isSubstitleOn();
        AppLog.v("PlayerManager.LISTENER INITIALIZE setUpSubtitle");
        // Does nothing until the selector has mapped tracks, which it has once onTracksChanged
        // fires.
        if (trackSelector != null
                && trackSelector.getCurrentMappedTrackInfo() != null) {

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); ++rendererIndex) {
                int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                if (rendererType == C.TRACK_TYPE_AUDIO ||
                        (rendererType == C.TRACK_TYPE_TEXT && substitleOn)) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
                    DefaultTrackSelector.SelectionOverride selectionOverride = null;
                    DefaultTrackSelector.SelectionOverride defaultSelectionOverride = null;
                    DefaultTrackSelector.SelectionOverride systemSelectionOverride = null;
                    // The outer loop stops as soon as a system-language track is found; the break
                    // below only leaves the inner loop.
                    for (int groupIndex = 0; groupIndex < trackGroupArray.length && systemSelectionOverride == null;
                         groupIndex++) {
                        TrackGroup trackGroup = trackGroupArray.get(groupIndex);

                        for (int trackGroupIndex = 0; trackGroupIndex < trackGroup.length;
                             trackGroupIndex++) {
                            Format format = trackGroup.getFormat(trackGroupIndex);

                            // For audio, a track counts only if it has at most two channels and
                            // role flags below 2, meaning no role or only the main role; for
                            // example a stereo main track passes and a 5.1 track does not.
                            boolean isSupportedCodec = (rendererType == C.TRACK_TYPE_AUDIO) & (format.channelCount <= 2) & format.roleFlags < 2;
                            // Every text track passes, since the codec test applies only to audio.
                            boolean isSupported = isSupportedCodec | rendererType == C.TRACK_TYPE_TEXT;

                            if (format.language != null && isSupported) {
                                // Keeps the first track with a language as the last fallback for
                                // audio.
                                if (selectionOverride == null) {
                                    selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex,
                                            trackGroupIndex);
                                }
                                boolean isCurrentSystemLanguage = checkWithSystemLanguage(format);
                                if (isCurrentSystemLanguage) {
                                    systemSelectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex,
                                            trackGroupIndex);
                                    break;
                                }
                                if (checkWithDefaultLanguage(format) && defaultSelectionOverride == null) {
                                    defaultSelectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex,
                                            trackGroupIndex);
                                }
                            }
                        }
                    }
                    // A system-language match wins for both types; for audio an English track
                    // comes next, then the first suitable one, and if none exist the audio
                    // renderer is left unchanged.
                    if (systemSelectionOverride != null) {
                        setTrackSelection(rendererIndex, systemSelectionOverride);
                    } else if (rendererType == C.TRACK_TYPE_AUDIO) {
                        if (defaultSelectionOverride != null) {
                            setTrackSelection(rendererIndex, defaultSelectionOverride);
                        } else if (selectionOverride != null) {
                            setTrackSelection(rendererIndex, selectionOverride);
                        }
                    } else {
                        // Text tracks with no system-language match get no override.
                        disableSubtitleTrack(rendererIndex);
                    }
                } else if (rendererType == C.TRACK_TYPE_TEXT) {
                    disableSubtitleTrack(rendererIndex);
                }
            }
        }
    }



    /**
     * Drops this renderer's overrides and marks it enabled, so the selector's own parameters
     * decide its track.
     */
    private void disableSubtitleTrack(int rendererIndex) {
        DefaultTrackSelector.ParametersBuilder parametersBuilder =
                trackSelector.getParameters().buildUpon();
        parametersBuilder.clearSelectionOverrides(rendererIndex).setRendererDisabled(rendererIndex,
                false);
        trackSelector.setParameters(parametersBuilder);
    }

    private boolean checkWithSystemLanguage(Format format) {
        String languageCode = format.language;
        // Empty, missing or undetermined languages never match.
        if (languageCode == null || TextUtils.isEmpty(languageCode) || C.LANGUAGE_UNDETERMINED.equals(languageCode)) {
            return false;
        }
        // Normalises the tag to its bare language before comparing; for example "en-GB" becomes
        // "en" and matches a system language of "en".
        return Locale.forLanguageTag(languageCode).getLanguage().equals(systemLanguage);
    }

    private boolean checkWithDefaultLanguage(Format format) {
        String languageCode = format.language;
        if (languageCode == null || TextUtils.isEmpty(languageCode) || C.LANGUAGE_UNDETERMINED.equals(languageCode)) {
            return false;
        }
        // Same normalisation as the system check, compared against English instead.
        return Locale.forLanguageTag(languageCode).getLanguage().equals("en");
    }

    private void setTrackSelection(int rendererIndex, DefaultTrackSelector.SelectionOverride selectionOverride) {

        if (trackSelector != null
                && selectionOverride != null
                && trackSelector.getCurrentMappedTrackInfo() != null) {

            DefaultTrackSelector.ParametersBuilder parametersBuilder =
                    trackSelector.getParameters().buildUpon();
            // Old overrides are cleared and the renderer enabled before the new override is set,
            // so only this override applies to the renderer.
            parametersBuilder.clearSelectionOverrides(rendererIndex).setRendererDisabled(rendererIndex,
                    false);
            // The override indexes into the currently mapped track groups, so it is built against
            // the same groups that setUpSubtitle scanned.
            parametersBuilder.setSelectionOverride(rendererIndex,
                    trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex),
                    selectionOverride);

            // Setting parameters makes the selector choose tracks again, which applies the
            // override to playback.
            trackSelector.setParameters(parametersBuilder);

        }
    }
}
