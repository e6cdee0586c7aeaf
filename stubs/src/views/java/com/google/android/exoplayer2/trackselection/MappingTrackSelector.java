// Stand-in for ExoPlayer 2's MappingTrackSelector (not served): hands on to media3's MappingTrackSelector.
package com.google.android.exoplayer2.trackselection;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {

    MappingTrackSelector(androidx.media3.exoplayer.trackselection.MappingTrackSelector media3) {
        super(media3);
    }

    /** Null until the player has mapped its tracks to its renderers. */
    @Nullable
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        androidx.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo info =
                ((androidx.media3.exoplayer.trackselection.MappingTrackSelector) media3).getCurrentMappedTrackInfo();
        return info == null ? null : new MappedTrackInfo(info);
    }

    public static final class MappedTrackInfo {
        public final androidx.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo media3;

        MappedTrackInfo(androidx.media3.exoplayer.trackselection.MappingTrackSelector.MappedTrackInfo media3) {
            this.media3 = media3;
        }

        public int getRendererCount() {
            return media3.getRendererCount();
        }

        public int getRendererType(int rendererIndex) {
            return media3.getRendererType(rendererIndex);
        }

        /**
         * Each call wraps media3's array anew, and the wrapper lacks ExoPlayer 2's equals, so two
         * results never compare equal.
         */
        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return new TrackGroupArray(media3.getTrackGroups(rendererIndex));
        }
    }
}
