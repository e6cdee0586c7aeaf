// Stand-in for ExoPlayer 2's HlsMediaSource (not served). media3's HLS module is not served either
// (media3-exoplayer-hls 1.5.1 and 1.4.1 refused), so an HLS source fails plainly when the player prepares it.
package com.google.android.exoplayer2.source.hls;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.upstream.Allocator;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public final class HlsMediaSource extends MediaSource {

    private HlsMediaSource(androidx.media3.exoplayer.source.MediaSource media3) {
        super(media3);
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public Factory setDrmSessionManager(DrmSessionManager drmSessionManager) {
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(new Unplayable(mediaItem.media3));
        }
    }

    /** A media3 source whose preparation reports that HLS cannot be played here. */
    private static final class Unplayable extends BaseMediaSource {
        private final androidx.media3.common.MediaItem mediaItem;

        Unplayable(androidx.media3.common.MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        @Override
        public androidx.media3.common.MediaItem getMediaItem() {
            return mediaItem;
        }

        @Override
        protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        }

        @Override
        public void maybeThrowSourceInfoRefreshError() throws IOException {
            throw new IOException("HLS is not supported: media3-exoplayer-hls is not available");
        }

        @Override
        public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
            throw new IllegalStateException("HLS is not supported");
        }

        @Override
        public void releasePeriod(MediaPeriod mediaPeriod) {
        }

        @Override
        protected void releaseSourceInternal() {
        }
    }
}
