// Stand-in for ExoPlayer 2's MediaSource (not served): holds the media3 MediaSource that plays.
package com.google.android.exoplayer2.source;

public class MediaSource {
    public final androidx.media3.exoplayer.source.MediaSource media3;

    protected MediaSource(androidx.media3.exoplayer.source.MediaSource media3) {
        this.media3 = media3;
    }
}
