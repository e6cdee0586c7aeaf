// Stand-in for ExoPlayer 2's Timeline (not served): holds media3's Timeline.
package com.google.android.exoplayer2;

public final class Timeline {
    public final androidx.media3.common.Timeline media3;

    Timeline(androidx.media3.common.Timeline media3) {
        this.media3 = media3;
    }
}
