// Stand-in for ExoPlayer 2's Util (not served): hands on to media3's Util.
package com.google.android.exoplayer2.util;

import java.util.Formatter;

public final class Util {

    private Util() {
    }

    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        return androidx.media3.common.util.Util.getStringForTime(builder, formatter, timeMs);
    }
}
