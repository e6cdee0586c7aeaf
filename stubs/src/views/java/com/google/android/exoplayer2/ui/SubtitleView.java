// Stand-in for ExoPlayer 2's SubtitleView (not served): a view holding media3's SubtitleView, which draws the cues.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleView extends FrameLayout {
    private final androidx.media3.ui.SubtitleView view;

    public SubtitleView(Context context, AttributeSet attrs) {
        this(context, new androidx.media3.ui.SubtitleView(context, attrs));
    }

    SubtitleView(Context context, androidx.media3.ui.SubtitleView view) {
        // Unlike ExoPlayer 2's SubtitleView, this outer FrameLayout is built without attrs, so
        // only the inner media3 view reads them.
        super(context);
        this.view = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes) {
        view.setApplyEmbeddedFontSizes(applyEmbeddedFontSizes);
    }

    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        view.setApplyEmbeddedStyles(applyEmbeddedStyles);
    }

    public void setFixedTextSize(int unit, float size) {
        view.setFixedTextSize(unit, size);
    }

    public void setStyle(CaptionStyleCompat style) {
        view.setStyle(style.media3);
    }

    public void onCues(List<Cue> cues) {
        List<androidx.media3.common.text.Cue> list = new ArrayList<>(cues.size());
        for (Cue cue : cues) {
            list.add(cue.media3);
        }
        view.setCues(list);
    }
}
