// Stand-in for ExoPlayer 2's Player (not served): the members its callers use; ExoPlayer hands them on to media3's Player.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

public interface Player {
    int STATE_IDLE = androidx.media3.common.Player.STATE_IDLE;
    int STATE_BUFFERING = androidx.media3.common.Player.STATE_BUFFERING;
    int STATE_READY = androidx.media3.common.Player.STATE_READY;
    int STATE_ENDED = androidx.media3.common.Player.STATE_ENDED;

    @interface State {
    }

    @interface RepeatMode {
    }

    @interface DiscontinuityReason {
    }

    /** ExoPlayer 2's listener, with its callbacks of the 2.16 era; ExoPlayer.addListener calls it from media3's. */
    interface Listener {
        default void onEvents(Player player, Events events) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(PlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }

        default void onCues(List<Cue> cues) {
        }
    }

    /**
     * ExoPlayer 2's Events answers contains and containsAny itself; this one has no such methods
     * and only holds media3's Events.
     */
    final class Events {
        public final androidx.media3.common.Player.Events media3;

        Events(androidx.media3.common.Player.Events media3) {
            this.media3 = media3;
        }
    }

    /**
     * ExoPlayer 2's PositionInfo has public fields such as windowIndex and positionMs; here they
     * are read only through media3.
     */
    final class PositionInfo {
        public final androidx.media3.common.Player.PositionInfo media3;

        PositionInfo(androidx.media3.common.Player.PositionInfo media3) {
            this.media3 = media3;
        }
    }

    void addListener(Listener listener);

    int getPlaybackState();

    boolean getPlayWhenReady();

    long getDuration();

    long getContentPosition();

    long getContentBufferedPosition();

    PlaybackParameters getPlaybackParameters();
}
