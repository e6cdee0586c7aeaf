// Stand-in for ExoPlayer 2's HttpMediaDrmCallback (not served): hands on to media3's HttpMediaDrmCallback.
package com.google.android.exoplayer2.drm;

import androidx.media3.datasource.DataSource;

public final class HttpMediaDrmCallback {
    public final androidx.media3.exoplayer.drm.HttpMediaDrmCallback media3;

    public HttpMediaDrmCallback(String defaultLicenseUrl, DataSource.Factory dataSourceFactory) {
        media3 = new androidx.media3.exoplayer.drm.HttpMediaDrmCallback(defaultLicenseUrl, dataSourceFactory);
    }

    public void setKeyRequestProperty(String name, String value) {
        media3.setKeyRequestProperty(name, value);
    }
}
