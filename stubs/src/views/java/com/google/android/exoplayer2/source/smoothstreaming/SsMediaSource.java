// Stand-in for ExoPlayer 2's SsMediaSource (not served): hands on to media3's SsMediaSource (media3-exoplayer-smoothstreaming 1.4.1).
package com.google.android.exoplayer2.source.smoothstreaming;

import androidx.media3.datasource.DataSource;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;

public final class SsMediaSource extends MediaSource {

    private SsMediaSource(androidx.media3.exoplayer.source.MediaSource media3) {
        super(media3);
    }

    public static final class Factory {
        private final androidx.media3.exoplayer.smoothstreaming.SsMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.smoothstreaming.SsMediaSource.Factory(dataSourceFactory);
        }

        /**
         * ExoPlayer 2 takes null here to restore its default manager; this provider instead throws
         * on null once createMediaSource asks it.
         */
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            factory.setDrmSessionManagerProvider(mediaItem -> drmSessionManager.media3);
            return this;
        }

        public SsMediaSource createMediaSource(MediaItem mediaItem) {
            return new SsMediaSource(factory.createMediaSource(mediaItem.media3));
        }
    }
}
