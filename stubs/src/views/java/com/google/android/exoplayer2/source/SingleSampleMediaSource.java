// Stand-in for ExoPlayer 2's SingleSampleMediaSource (not served): hands on to media3's SingleSampleMediaSource.
package com.google.android.exoplayer2.source;

import androidx.media3.datasource.DataSource;

import com.google.android.exoplayer2.MediaItem;

public final class SingleSampleMediaSource extends MediaSource {

    private SingleSampleMediaSource(androidx.media3.exoplayer.source.MediaSource media3) {
        super(media3);
    }

    public static final class Factory {
        private final androidx.media3.exoplayer.source.SingleSampleMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new androidx.media3.exoplayer.source.SingleSampleMediaSource.Factory(dataSourceFactory);
        }

        public SingleSampleMediaSource createMediaSource(MediaItem.Subtitle subtitle, long durationUs) {
            return new SingleSampleMediaSource(factory.createMediaSource(subtitle.media3, durationUs));
        }
    }
}
