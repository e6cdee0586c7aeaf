// Stand-in for ExoPlayer 2's RawResourceDataSource (not served): hands on to media3's RawResourceDataSource.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class RawResourceDataSource {

    private RawResourceDataSource() {
    }

    @SuppressWarnings("deprecation")
    public static Uri buildRawResourceUri(int rawResourceId) {
        return androidx.media3.datasource.RawResourceDataSource.buildRawResourceUri(rawResourceId);
    }
}
