// Stand-in for ExoPlayer 2's HlsMediaSource (not served): hands on to media3's HlsMediaSource, itself the
// stand-in in stubs/src/main (media3-exoplayer-hls is not served either), which plays a single-file stream.
package com.google.android.exoplayer2.source.hls;

import androidx.media3.datasource.DataSource;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;

public final class HlsMediaSource extends MediaSource {

    private HlsMediaSource(androidx.media3.exoplayer.source.MediaSource media3) {
        super(media3);
    }

    public static final class Factory {
        private final androidx.media3.exoplayer.hls.HlsMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.hls.HlsMediaSource.Factory(dataSourceFactory);
        }

        /** media3's HLS stand-in takes no DRM session manager. */
        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(factory.createMediaSource(mediaItem.media3));
        }
    }
}
