// Stand-in for ExoPlayer 2's SeekParameters (not served): hands on to media3's SeekParameters.
package com.google.android.exoplayer2;

public final class SeekParameters {
    public static final SeekParameters EXACT = new SeekParameters(androidx.media3.exoplayer.SeekParameters.EXACT);

    public final androidx.media3.exoplayer.SeekParameters media3;

    private SeekParameters(androidx.media3.exoplayer.SeekParameters media3) {
        this.media3 = media3;
    }
}
