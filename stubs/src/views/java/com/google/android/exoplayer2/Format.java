// Stand-in for ExoPlayer 2's Format (not served): the fields its callers read, from media3's Format.
package com.google.android.exoplayer2;

public final class Format {
    public final androidx.media3.common.Format media3;
    public final String label;
    public final String language;
    public final int channelCount;
    public final int roleFlags;

    public Format(androidx.media3.common.Format media3) {
        this.media3 = media3;
        this.label = media3.label;
        this.language = media3.language;
        this.channelCount = media3.channelCount;
        this.roleFlags = media3.roleFlags;
    }
}
