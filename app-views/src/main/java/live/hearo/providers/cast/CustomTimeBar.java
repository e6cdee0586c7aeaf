/*
 * A seek bar that follows an ExoPlayer instance and redraws its own position, buffer and duration,
 * with an optional text view showing "position / duration". setPlayer must be called first: it
 * creates the shared formatter state and the repeating update task, then registers the bar as a
 * listener. Every listener callback funnels into updateProgress, which refreshes the display and
 * reposts itself on the view's message queue while playback is neither idle nor ended. Detaching
 * the view from its window cancels the pending repost, which ends the refresh loop.
 */
package live.hearo.providers.cast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

public class CustomTimeBar extends DefaultTimeBar implements Player.Listener {
    public Player player;
    public TextView positionView;
    /**
     * Reused buffer and formatter passed to Util.getStringForTime so each refresh builds its time
     * strings without new formatter objects; both stay null until setPlayer runs.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Self-reposting task; it is removed before each repost so at most one copy is queued at a
     * time.
     */
    private Runnable updateProgressAction;

    public CustomTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling this again registers the bar with the new player but does not remove it from a
     * previous one.
     */
    public void setPlayer(Player player) {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        updateProgressAction = () -> updateProgress();
        this.player = player;
        this.player.addListener(this);
    }

    public void setPostionView(TextView positionView) {
        this.positionView = positionView;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        updateProgress();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        updateProgress();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        updateProgress();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateProgress();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        updateProgress();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        updateProgress();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        updateProgress();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        updateProgress();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        updateProgress();
    }

    @Override
    public void onSeekProcessed() {
        updateProgress();
    }

    /**
     * Reads content position, buffered position and duration from the player, pushes them into the
     * bar and the optional text view, then decides when to run again.
     */
    private void updateProgress() {
        if (player != null) {
            setPosition(player.getContentPosition());
            setBufferedPosition(player.getContentBufferedPosition());
            setDuration(player.getDuration());

            if (positionView != null) {
                String currentPosition = Util.getStringForTime(formatBuilder, formatter, player.getContentPosition());
                String totalDuration = Util.getStringForTime(formatBuilder, formatter, player.getDuration());
                String positionContent = currentPosition + " / " + totalDuration;

                positionView.setText(positionContent);
            }
        }

        // Schedule an update if necessary.
        removeCallbacks(updateProgressAction);
        // A null player counts as idle, so no repost is queued and the loop stops.
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            // Only a player that is ready and set to play needs refreshes aligned to media-time
            // boundaries; paused or buffering states fall back to one refresh per second.
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed <= 0.1f) {
                    delayMs = 1000;
                } else if (playbackSpeed <= 5.0f) {
                    // The period is in media time: speed 1 gives 1000/round(1)=1000, speed 0.5
                    // gives 1000/round(2)=500, and speed 2 gives 1000/max(1, round(0.5)=1)=1000.
                    long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1 / playbackSpeed));
                    // Time left until the next period boundary, e.g. position 12345 with period
                    // 1000 gives 1000-345=655.
                    long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - (player.getContentPosition() % mediaTimeUpdatePeriodMs);
                    // A wait shorter than a fifth of the period (under 200 at period 1000) is
                    // pushed to the following boundary, so a position of 12900 waits 100+1000=1100
                    // instead of 100.
                    if (mediaTimeDelayMs < (mediaTimeUpdatePeriodMs / 5)) {
                        mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                    }
                    // Converts media time to wall time: at speed 2 a media delay of 655 becomes
                    // 327 ms, at speed 0.5 it becomes 1310 ms.
                    delayMs =
                            playbackSpeed == 1 ? mediaTimeDelayMs : (long) (mediaTimeDelayMs / playbackSpeed);
                } else {
                    // Above 5x speed the bar refreshes on a fixed 200 ms interval.
                    delayMs = 200;
                }
            } else {
                delayMs = 1000;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the reposted task would keep running after the view leaves the screen.
        removeCallbacks(updateProgressAction);
    }
}
