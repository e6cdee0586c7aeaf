// Stand-in for ExoPlayer 2's ProgressiveMediaSource (not served): hands on to media3's ProgressiveMediaSource.
package com.google.android.exoplayer2.source;

import androidx.media3.datasource.DataSource;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;

public final class ProgressiveMediaSource extends MediaSource {

    private ProgressiveMediaSource(androidx.media3.exoplayer.source.MediaSource media3) {
        super(media3);
    }

    public static final class Factory {
        private final androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        /**
         * ExoPlayer 2 takes null here to restore its default manager; this provider instead throws
         * on null once createMediaSource asks it.
         */
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            factory.setDrmSessionManagerProvider(mediaItem -> drmSessionManager.media3);
            return this;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(factory.createMediaSource(mediaItem.media3));
        }
    }
}
