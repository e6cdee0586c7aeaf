// Stand-in for ExoPlayer 2's C (not served): the constants its callers use, with media3's C values.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = androidx.media3.common.C.TIME_UNSET;
    public static final int TRACK_TYPE_AUDIO = androidx.media3.common.C.TRACK_TYPE_AUDIO;
    public static final int TRACK_TYPE_VIDEO = androidx.media3.common.C.TRACK_TYPE_VIDEO;
    public static final int TRACK_TYPE_TEXT = androidx.media3.common.C.TRACK_TYPE_TEXT;
    public static final String LANGUAGE_UNDETERMINED = androidx.media3.common.C.LANGUAGE_UNDETERMINED;
    public static final long DEFAULT_SEEK_BACK_INCREMENT_MS = androidx.media3.common.C.DEFAULT_SEEK_BACK_INCREMENT_MS;
    public static final long DEFAULT_SEEK_FORWARD_INCREMENT_MS = androidx.media3.common.C.DEFAULT_SEEK_FORWARD_INCREMENT_MS;

    private C() {
    }
}
