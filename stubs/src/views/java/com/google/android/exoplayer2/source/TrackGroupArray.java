// Stand-in for ExoPlayer 2's TrackGroupArray (not served): hands on to media3's TrackGroupArray.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final androidx.media3.exoplayer.source.TrackGroupArray media3;
    public final int length;

    public TrackGroupArray(androidx.media3.exoplayer.source.TrackGroupArray media3) {
        this.media3 = media3;
        this.length = media3.length;
    }

    public TrackGroup get(int index) {
        return new TrackGroup(media3.get(index));
    }
}
