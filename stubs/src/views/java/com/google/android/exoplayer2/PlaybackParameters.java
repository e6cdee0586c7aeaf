// Stand-in for ExoPlayer 2's PlaybackParameters (not served): the speed of media3's PlaybackParameters.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;

    PlaybackParameters(androidx.media3.common.PlaybackParameters media3) {
        this.speed = media3.speed;
    }
}
