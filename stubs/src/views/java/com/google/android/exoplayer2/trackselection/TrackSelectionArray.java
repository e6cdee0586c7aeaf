// Stand-in for ExoPlayer 2's TrackSelectionArray (not served): holds media3's TrackSelectionArray.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final androidx.media3.exoplayer.trackselection.TrackSelectionArray media3;

    public TrackSelectionArray(androidx.media3.exoplayer.trackselection.TrackSelectionArray media3) {
        this.media3 = media3;
    }
}
