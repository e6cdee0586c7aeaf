// Stand-in for ExoPlayer 2's DashMediaSource (not served): hands on to media3's DashMediaSource.
package com.google.android.exoplayer2.source.dash;

import androidx.media3.datasource.DataSource;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;

public final class DashMediaSource extends MediaSource {

    private DashMediaSource(androidx.media3.exoplayer.source.MediaSource media3) {
        super(media3);
    }

    public static final class Factory {
        private final androidx.media3.exoplayer.dash.DashMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.dash.DashMediaSource.Factory(dataSourceFactory);
        }

        /**
         * ExoPlayer 2 takes null here to restore its default manager; this provider instead throws
         * on null once createMediaSource asks it.
         */
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            factory.setDrmSessionManagerProvider(mediaItem -> drmSessionManager.media3);
            return this;
        }

        public DashMediaSource createMediaSource(MediaItem mediaItem) {
            return new DashMediaSource(factory.createMediaSource(mediaItem.media3));
        }
    }
}
