package live.hearo.Audio;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import live.hearo.Activity.MainActivity;

/**
 * Plays a raw resource clip through one shared ExoPlayer, built on first use from
 * MainActivity.mContext. Each play call swaps in a new media source, so a new clip cuts off the
 * one playing; release frees the player and clears the field so the next play builds a fresh one.
 */
public class PlayClip {

    private static ExoPlayer mSimpleExoPlayer;

    public static void play(int mRawVideoId) {
        if (mSimpleExoPlayer == null) {
            mSimpleExoPlayer = new ExoPlayer.Builder(MainActivity.mContext).build();
        }

        @SuppressWarnings("deprecation")
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(MainActivity.mContext);

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(RawResourceDataSource.buildRawResourceUri(mRawVideoId))
                .build();

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem);

        mSimpleExoPlayer.setMediaSource(mediaSource);
        mSimpleExoPlayer.prepare();
        // Playback begins on its own once preparation has buffered enough data.
        mSimpleExoPlayer.setPlayWhenReady(true);
    }

    public static void release() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
        }
    }
}
