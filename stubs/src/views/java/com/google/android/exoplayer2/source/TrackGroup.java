// Stand-in for ExoPlayer 2's TrackGroup (not served): hands on to media3's TrackGroup.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {
    public final androidx.media3.common.TrackGroup media3;
    public final int length;

    TrackGroup(androidx.media3.common.TrackGroup media3) {
        this.media3 = media3;
        this.length = media3.length;
    }

    public Format getFormat(int index) {
        return new Format(media3.getFormat(index));
    }
}
