// Stand-in for ExoPlayer 2's ExoPlayer (not served): hands on to media3's ExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.text.TextRenderer;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.ArrayList;

public final class ExoPlayer implements Player {
    public final androidx.media3.exoplayer.ExoPlayer media3;
    private final TrackSelector trackSelector;

    private ExoPlayer(androidx.media3.exoplayer.ExoPlayer media3, TrackSelector trackSelector) {
        this.media3 = media3;
        this.trackSelector = trackSelector;
    }

    public static final class Builder {
        private final Context context;
        private TrackSelector trackSelector;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public ExoPlayer build() {
            TrackSelector selector = trackSelector != null ? trackSelector : new DefaultTrackSelector(context);
            return new ExoPlayer(new androidx.media3.exoplayer.ExoPlayer.Builder(context, new RenderersFactory(context))
                    .setTrackSelector(selector.media3).build(), selector);
        }
    }

    /** ExoPlayer 2 decoded side-loaded subtitle files (such as TTML) in its text renderer; media3 does so on request. */
    private static final class RenderersFactory extends DefaultRenderersFactory {
        RenderersFactory(Context context) {
            super(context);
        }

        @Override
        protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper,
                                          int extensionRendererMode, ArrayList<Renderer> out) {
            TextRenderer renderer = new TextRenderer(output, outputLooper);
            renderer.experimentalSetLegacyDecodingEnabled(true);
            out.add(renderer);
        }
    }

    public TrackSelector getTrackSelector() {
        return trackSelector;
    }

    public TrackGroupArray getCurrentTrackGroups() {
        return new TrackGroupArray(media3.getCurrentTrackGroups());
    }

    public void setSeekParameters(SeekParameters seekParameters) {
        media3.setSeekParameters(seekParameters.media3);
    }

    public void setMediaSource(MediaSource mediaSource) {
        media3.setMediaSource(mediaSource.media3);
    }

    public void prepare() {
        media3.prepare();
    }

    /** ExoPlayer 2's stop(reset): a reset also drops the playlist, as media3's clearMediaItems does. */
    public void stop(boolean reset) {
        media3.stop();
        if (reset) {
            media3.clearMediaItems();
        }
    }

    public void release() {
        media3.release();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        media3.setPlayWhenReady(playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return media3.getPlayWhenReady();
    }

    @Override
    public int getPlaybackState() {
        return media3.getPlaybackState();
    }

    @Override
    public long getDuration() {
        return media3.getDuration();
    }

    public boolean isCurrentWindowLive() {
        return media3.isCurrentMediaItemLive();
    }

    public boolean isCurrentWindowDynamic() {
        return media3.isCurrentMediaItemDynamic();
    }

    public void seekTo(long positionMs) {
        media3.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return media3.getCurrentPosition();
    }

    @Override
    public long getContentPosition() {
        return media3.getContentPosition();
    }

    @Override
    public long getContentBufferedPosition() {
        return media3.getContentBufferedPosition();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return new PlaybackParameters(media3.getPlaybackParameters());
    }

    /** Calls the ExoPlayer 2 listener from media3's callbacks, with ExoPlayer 2's types. */
    @Override
    public void addListener(Player.Listener listener) {
        // Each call registers a new media3 wrapper, and media3 tells its listeners apart by the
        // object it is given, so adding one ExoPlayer 2 listener twice makes it hear every
        // callback twice, where ExoPlayer 2 kept it once.
        media3.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onEvents(androidx.media3.common.Player player, androidx.media3.common.Player.Events events) {
                listener.onEvents(ExoPlayer.this, new Events(events));
            }

            @Override
            public void onTimelineChanged(androidx.media3.common.Timeline timeline, int reason) {
                listener.onTimelineChanged(new Timeline(timeline), reason);
            }

            @Override
            public void onMediaItemTransition(androidx.media3.common.MediaItem mediaItem, int reason) {
                listener.onMediaItemTransition(mediaItem == null ? null : new MediaItem(mediaItem), reason);
            }

            @Override
            public void onTracksChanged(androidx.media3.common.Tracks tracks) {
                listener.onTracksChanged(getCurrentTrackGroups(),
                        new TrackSelectionArray(media3.getCurrentTrackSelections()));
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                listener.onIsLoadingChanged(isLoading);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onLoadingChanged(boolean isLoading) {
                listener.onLoadingChanged(isLoading);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                listener.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                listener.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {
                listener.onPlaybackSuppressionReasonChanged(reason);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                listener.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                listener.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onPlayerError(androidx.media3.common.PlaybackException error) {
                listener.onPlayerError(new PlaybackException(error));
            }

            // media3 has no onSeekProcessed: a seek's discontinuity is where ExoPlayer 2 reported it.
            @Override
            @SuppressWarnings("deprecation")
            public void onPositionDiscontinuity(int reason) {
                listener.onPositionDiscontinuity(reason);
                if (reason == androidx.media3.common.Player.DISCONTINUITY_REASON_SEEK) {
                    listener.onSeekProcessed();
                }
            }

            @Override
            public void onPositionDiscontinuity(androidx.media3.common.Player.PositionInfo oldPosition,
                                                androidx.media3.common.Player.PositionInfo newPosition, int reason) {
                listener.onPositionDiscontinuity(new PositionInfo(oldPosition), new PositionInfo(newPosition), reason);
            }

            @Override
            public void onPlaybackParametersChanged(androidx.media3.common.PlaybackParameters playbackParameters) {
                listener.onPlaybackParametersChanged(new PlaybackParameters(playbackParameters));
            }

            @Override
            public void onCues(androidx.media3.common.text.CueGroup cueGroup) {
                listener.onCues(Cue.of(cueGroup.cues));
            }
        });
    }
}
