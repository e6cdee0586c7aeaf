// Stand-in for ExoPlayer 2's DefaultTimeBar (not served): media3's DefaultTimeBar, taking ExoPlayer 2's scrub listeners.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class DefaultTimeBar extends androidx.media3.ui.DefaultTimeBar implements TimeBar {

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds a new wrapper, so a listener added twice runs twice, unlike in ExoPlayer 2.
     */
    @Override
    public void addListener(TimeBar.OnScrubListener listener) {
        addListener(new androidx.media3.ui.TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(androidx.media3.ui.TimeBar timeBar, long position) {
                listener.onScrubStart(DefaultTimeBar.this, position);
            }

            @Override
            public void onScrubMove(androidx.media3.ui.TimeBar timeBar, long position) {
                listener.onScrubMove(DefaultTimeBar.this, position);
            }

            @Override
            public void onScrubStop(androidx.media3.ui.TimeBar timeBar, long position, boolean canceled) {
                listener.onScrubStop(DefaultTimeBar.this, position, canceled);
            }
        });
    }
}
