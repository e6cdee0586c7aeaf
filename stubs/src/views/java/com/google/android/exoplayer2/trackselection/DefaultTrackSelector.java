// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served): hands on to media3's DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(Context context) {
        super(new androidx.media3.exoplayer.trackselection.DefaultTrackSelector(context));
    }

    private androidx.media3.exoplayer.trackselection.DefaultTrackSelector selector() {
        return (androidx.media3.exoplayer.trackselection.DefaultTrackSelector) media3;
    }

    /**
     * Each call returns a new wrapper without equals, unlike ExoPlayer 2's Parameters, so two
     * results compare equal only through their media3 values.
     */
    public Parameters getParameters() {
        return new Parameters(selector().getParameters());
    }

    public void setParameters(Parameters parameters) {
        selector().setParameters(parameters.media3);
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        selector().setParameters(parametersBuilder.builder);
    }

    public static final class Parameters {
        public final androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters media3;

        Parameters(androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters media3) {
            this.media3 = media3;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(media3.buildUpon());
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return media3.getRendererDisabled(rendererIndex);
        }

        @Nullable
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            androidx.media3.exoplayer.trackselection.DefaultTrackSelector.SelectionOverride override =
                    media3.getSelectionOverride(rendererIndex, groups.media3);
            return override == null ? null : new SelectionOverride(override);
        }
    }

    public static final class ParametersBuilder {
        private final androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters.Builder builder;

        public ParametersBuilder(Context context) {
            this(new androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters.Builder(context));
        }

        private ParametersBuilder(androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters.Builder builder) {
            this.builder = builder;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            builder.setMaxVideoBitrate(maxVideoBitrate);
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            builder.setRendererDisabled(rendererIndex, disabled);
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                                      SelectionOverride override) {
            // ExoPlayer 2 accepts a null override, meaning no tracks are selected for the
            // renderer; here null throws when media3 is read.
            builder.setSelectionOverride(rendererIndex, groups.media3, override.media3);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            builder.clearSelectionOverrides(rendererIndex);
            return this;
        }

        public Parameters build() {
            return new Parameters(builder.build());
        }
    }

    /** The chosen tracks of one group of a renderer. */
    public static final class SelectionOverride {
        public final androidx.media3.exoplayer.trackselection.DefaultTrackSelector.SelectionOverride media3;
        /**
         * Of ExoPlayer 2's public fields only groupIndex is copied; tracks and length are read
         * through media3.
         */
        public final int groupIndex;

        public SelectionOverride(int groupIndex, int... tracks) {
            this(new androidx.media3.exoplayer.trackselection.DefaultTrackSelector.SelectionOverride(groupIndex, tracks));
        }

        private SelectionOverride(androidx.media3.exoplayer.trackselection.DefaultTrackSelector.SelectionOverride media3) {
            this.media3 = media3;
            this.groupIndex = media3.groupIndex;
        }

        public boolean containsTrack(int track) {
            return media3.containsTrack(track);
        }
    }
}
