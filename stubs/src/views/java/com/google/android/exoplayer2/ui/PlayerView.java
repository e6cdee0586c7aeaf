// Stand-in for ExoPlayer 2's PlayerView (not served): a view holding media3's PlayerView, which shows the player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final androidx.media3.ui.PlayerView view;
    @Nullable
    private final SubtitleView subtitleView;

    /** media3's PlayerView reads the same attributes; its subtitle view is shown inside ExoPlayer 2's SubtitleView. */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new androidx.media3.ui.PlayerView(context, attrs);
        view.setId(NO_ID);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        androidx.media3.ui.SubtitleView subtitles = view.getSubtitleView();
        if (subtitles == null) {
            subtitleView = null;
        } else {
            ViewGroup parent = (ViewGroup) subtitles.getParent();
            int index = parent.indexOfChild(subtitles);
            ViewGroup.LayoutParams params = subtitles.getLayoutParams();
            parent.removeViewAt(index);
            subtitleView = new SubtitleView(context, subtitles);
            parent.addView(subtitleView, index, params);
        }
    }

    /** The player is an ExoPlayer, the only Player there is here. */
    public void setPlayer(@Nullable Player player) {
        view.setPlayer(player == null ? null : ((ExoPlayer) player).media3);
    }

    @Nullable
    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        view.setKeepContentOnPlayerReset(keepContentOnPlayerReset);
    }
}
