// Stand-in for ExoPlayer 2's MimeTypes (not served): media3's MimeTypes values.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String VIDEO_MP4 = androidx.media3.common.MimeTypes.VIDEO_MP4;
    public static final String APPLICATION_MPD = androidx.media3.common.MimeTypes.APPLICATION_MPD;
    public static final String APPLICATION_M3U8 = androidx.media3.common.MimeTypes.APPLICATION_M3U8;
    public static final String APPLICATION_SS = androidx.media3.common.MimeTypes.APPLICATION_SS;
    public static final String APPLICATION_TTML = androidx.media3.common.MimeTypes.APPLICATION_TTML;

    private MimeTypes() {
    }
}
