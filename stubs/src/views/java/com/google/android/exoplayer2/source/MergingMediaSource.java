// Stand-in for ExoPlayer 2's MergingMediaSource (not served): hands on to media3's MergingMediaSource.
package com.google.android.exoplayer2.source;

public final class MergingMediaSource extends MediaSource {

    public MergingMediaSource(MediaSource... mediaSources) {
        super(new androidx.media3.exoplayer.source.MergingMediaSource(media3Of(mediaSources)));
    }

    private static androidx.media3.exoplayer.source.MediaSource[] media3Of(MediaSource[] mediaSources) {
        androidx.media3.exoplayer.source.MediaSource[] sources =
                new androidx.media3.exoplayer.source.MediaSource[mediaSources.length];
        for (int i = 0; i < mediaSources.length; i++) {
            sources[i] = mediaSources[i].media3;
        }
        return sources;
    }
}
