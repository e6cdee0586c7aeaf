// Stand-in for ExoPlayer 2's TrackSelector (not served): holds the media3 TrackSelector the player uses.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
    public final androidx.media3.exoplayer.trackselection.TrackSelector media3;

    TrackSelector(androidx.media3.exoplayer.trackselection.TrackSelector media3) {
        this.media3 = media3;
    }
}
