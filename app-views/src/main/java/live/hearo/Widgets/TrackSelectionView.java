/*
 * Builds one radio-style row per track of the chosen renderer, after an optional Off row and an
 * Auto row. The current choice is marked from isDisabled and the first override. Taps are only
 * reported. Each row keeps the check state init gave it, because a CheckedTextView does not toggle
 * itself on click, so a caller that wants the mark to move calls init again with the new choice.
 */
package live.hearo.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.Collections;
import java.util.List;

/**
 * List of the tracks of one renderer (audio or subtitles), one checkable row each, with an "Auto"
 * row and, when enabled, an "Off" row. A tap reports the choice at once to the listener:
 * "Off" as (true, no override), "Auto" as (false, no override), a track as (false, its override).
 */
public class TrackSelectionView extends LinearLayout {

    public interface TrackSelectionListener {
        void onTrackSelectionChanged(boolean isDisabled, List<SelectionOverride> overrides);
    }

    /**
     * Read only inside init, so set it before init for the Off row to appear.
     */
    private boolean showDisableOption;

    public TrackSelectionView(Context context) {
        this(context, null);
    }

    public TrackSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        this.showDisableOption = showDisableOption;
    }

    public void init(MappedTrackInfo mappedTrackInfo, int rendererIndex, boolean isDisabled,
                     List<SelectionOverride> overrides, TrackSelectionListener listener) {
        removeAllViews();
        // Only the first override counts when marking rows; any later ones in the list are
        // ignored.
        SelectionOverride current = overrides.isEmpty() ? null : overrides.get(0);
        if (showDisableOption) {
            addRow("Off", isDisabled, v -> listener.onTrackSelectionChanged(true, Collections.emptyList()));
        }
        // Auto is checked only when the renderer is on and no override is given.
        addRow("Auto", !isDisabled && current == null,
                v -> listener.onTrackSelectionChanged(false, Collections.emptyList()));
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                // These copies of the loop counters are what the click lambda captures, since g
                // and t change as the loops run.
                int groupIndex = g, trackIndex = t;
                // Example: with isDisabled false and an override of group 1 with tracks {0, 2},
                // the rows for group 1 tracks 0 and 2 are checked and Auto is not.
                boolean checked = !isDisabled && current != null && current.groupIndex == g && current.containsTrack(t);
                addRow(label(group.getFormat(t), g, t), checked, v -> listener.onTrackSelectionChanged(false,
                        Collections.singletonList(new SelectionOverride(groupIndex, trackIndex))));
            }
        }
    }

    /**
     * Prefers the format's label, then its language, and otherwise a 1-based position: group 1,
     * track 2 gives Track 2.3.
     */
    private static String label(Format format, int group, int track) {
        if (format.label != null) return format.label;
        if (format.language != null) return format.language;
        return "Track " + (group + 1) + "." + (track + 1);
    }

    private void addRow(String text, boolean checked, View.OnClickListener onClick) {
        CheckedTextView row = new CheckedTextView(getContext());
        TypedValue value = new TypedValue();
        // Uses the theme's single-choice indicator as the check mark, so rows look like radio
        // buttons.
        getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, value, true);
        row.setCheckMarkDrawable(value.resourceId);
        // Padding of 12 dp on every side, in pixels.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setText(text);
        row.setChecked(checked);
        row.setOnClickListener(onClick);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
