// Stand-in for ExoPlayer 2's CaptionStyleCompat (not served): hands on to media3's CaptionStyleCompat.
package com.google.android.exoplayer2.ui;

import android.graphics.Typeface;

import androidx.annotation.Nullable;

public final class CaptionStyleCompat {
    public static final int EDGE_TYPE_NONE = androidx.media3.ui.CaptionStyleCompat.EDGE_TYPE_NONE;

    /**
     * Unlike ExoPlayer 2's class, this stub exposes no color, edge or typeface fields; only media3
     * holds them.
     */
    public final androidx.media3.ui.CaptionStyleCompat media3;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
                              int edgeColor, @Nullable Typeface typeface) {
        media3 = new androidx.media3.ui.CaptionStyleCompat(foregroundColor, backgroundColor, windowColor,
                edgeType, edgeColor, typeface);
    }
}
