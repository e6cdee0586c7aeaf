// Stand-in for ExoPlayer 2's Cue (not served): hands on to media3's Cue.
package com.google.android.exoplayer2.text;

import android.text.Layout;

import java.util.ArrayList;
import java.util.List;

/**
 * ExoPlayer 2's Cue exposes text, line and alignment as its own public fields; here they are read
 * only through media3.
 */
public final class Cue {
    public static final int LINE_TYPE_FRACTION = androidx.media3.common.text.Cue.LINE_TYPE_FRACTION;

    public final androidx.media3.common.text.Cue media3;

    private Cue(androidx.media3.common.text.Cue media3) {
        this.media3 = media3;
    }

    public static List<Cue> of(List<androidx.media3.common.text.Cue> cues) {
        List<Cue> list = new ArrayList<>(cues.size());
        for (androidx.media3.common.text.Cue cue : cues) {
            list.add(new Cue(cue));
        }
        return list;
    }

    public Builder buildUpon() {
        return new Builder(media3.buildUpon());
    }

    public static final class Builder {
        private final androidx.media3.common.text.Cue.Builder builder;

        private Builder(androidx.media3.common.text.Cue.Builder builder) {
            this.builder = builder;
        }

        public Builder setTextAlignment(Layout.Alignment textAlignment) {
            builder.setTextAlignment(textAlignment);
            return this;
        }

        public Builder setLine(float line, int lineType) {
            builder.setLine(line, lineType);
            return this;
        }

        public Cue build() {
            return new Cue(builder.build());
        }
    }
}
