/*
 * A guest shares the stub site's tone page to the app, and the video screen plays its WAV under
 * the page's name. The track panel then picks the audio track, which must show up as a selection
 * override in the player's track selector. Finally the activity is destroyed and started again;
 * the party still holds the video, so a continue dialog appears and tapping continue plays it
 * again.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import live.hearo.AppRunner;
import live.hearo.Dialog.ContinuePlayingDialog;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.providers.cast.PlayerManager;

/**
 * A link shared to the app opens the video screen, which plays the stub site's media; its audio
 * track is chosen; started again, the app offers to continue the video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest extends VideoRunner {
    @Test
    public void sharedVideoLinkPlaysItsAudioTrackIsChosenAndItContinuesAfterARestart() throws Exception {
        startAsGuest("Viewer");
        openVideoLink(site() + "watch/tone");
        until("the video playing", () -> playing("tone.wav"));
        VideoDisplayFragment video = HearoUtils.getVideoFragment();
        assertTrue(video.isVideoLayoutShowing());
        assertEquals("A long tone", video.binding.videoNameView.getText().toString());

        video.binding.videoSettings.performClick();
        until("the track panel", () -> shown(TrackSelectionFragment.class));
        TrackSelectionFragment panel = HearoUtils.getExistingFragment(TrackSelectionFragment.class);
        ViewGroup audio = panel.binding.audioTrackView;
        assertEquals(View.VISIBLE, panel.binding.audioLayout.getVisibility());
        // The last child of the audio list is the WAV's single track; clicking it closes the
        // panel.
        audio.getChildAt(audio.getChildCount() - 1).performClick(); // the WAV's one audio track
        until("the panel closed", () -> HearoUtils.getExistingFragment(TrackSelectionFragment.class) == null);
        MappedTrackInfo info = video.playerManager.trackSelector.getCurrentMappedTrackInfo();
        int renderer = 0;
        while (info.getRendererType(renderer) != C.TRACK_TYPE_AUDIO) renderer++;
        // A non-null override shows that the panel's choice became an explicit selection for the
        // audio renderer.
        assertNotNull(video.playerManager.trackSelector.getParameters().getSelectionOverride(renderer, info.getTrackGroups(renderer)));

        // the app starts again: its party still has the video, which it offers to continue
        controller.pause().stop().destroy();
        start();
        until("the offer to continue", () -> ShadowDialog.getLatestDialog() instanceof ContinuePlayingDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.continueButton).performClick();
        until("the video playing again", () -> playing("tone.wav"));
    }
}
