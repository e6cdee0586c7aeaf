/*
 * Covers the full-screen video controls as a member of a host's party. The party is set up through
 * the API with shared controls, the tone video, a sync start time and an enabled call-to-action
 * banner. syncPaused reads the party's sync.paused in seconds from the API, and untilPausedAt
 * waits until that value matches a millisecond position within 20 ms. The single test then walks
 * through several steps in order: the banner and its link dialog, then a pause, rewind and forward
 * steps mirrored into the sync, and a canceled scrub. After those come the full-screen, minimize,
 * alert and invite buttons with their tab effects, the volume panel, and the debug overlay
 * switched on and off from developer options.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import live.hearo.Dialog.OpenLinkDialog;
import live.hearo.R;
import live.hearo.StubUser;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.Hosts;
import live.hearo.databinding.FragmentVideoDisplayBinding;
import live.hearo.providers.cast.PlayerManager;

/**
 * In another's party its video plays in full screen; a tap shows the video's own controls: the
 * tab bar's jobs, seeks the party follows, the party's banner and the developer's debug overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoControlsTest extends VideoRunner {

    private double syncPaused(String partyId) throws Exception {
        JsonObject sync = api("GET", "/events/" + partyId, null).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("sync");
        // Gives -1 when paused is absent or null. Positions are never negative, so a party that
        // isn't paused can't pass the 20 ms check.
        return sync.has("paused") && !sync.get("paused").isJsonNull() ? sync.get("paused").getAsDouble() : -1;
    }

    private void untilPausedAt(String partyId, long positionMs) throws Exception {
        until("the party's sync paused at " + positionMs, () -> {
            try {
                // Seconds are scaled to ms before comparing: paused 12.345 s is 12345 ms, which
                // matches positions 12326 to 12364.
                return Math.abs(syncPaused(partyId) * 1000 - positionMs) < 20;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theControlsDoTheTabBarsJobsSeekForThePartyAndShowItsBannerAndTheOverlay() throws Exception {
        // the host's party plays the long tone with controls shared and its banner on, as the host's app sends them
        StubUser host = StubUser.signUp(server, "Host");
        JsonObject party = host.call("POST", "/events/default", null).getAsJsonObject();
        String partyId = party.get("id").getAsString();
        // startedAt is in seconds with a fraction (ms / 1000.0), so the party's video starts from
        // now.
        host.call("PUT", "/events/" + partyId, JsonParser.parseString("{\"sharedControls\":true,\"video\":{\"url\":\"" + site()
                + "watch/tone\",\"name\":\"A long tone\"},\"sync\":{\"startedAt\":" + System.currentTimeMillis() / 1000.0
                + "},\"cta\":{\"text\":\"Get tickets\",\"url\":\"https://tickets.example/host\",\"enabled\":true}}").getAsJsonObject());
        startAsGuest("Member");
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Hosts.url("https://party-app.example/party/" + party.get("sharingId").getAsString()))));
        until("the party's video playing", () -> playing("tone.wav"));
        TabFragment tab = HearoUtils.getExistingFragment(TabFragment.class);
        FragmentVideoDisplayBinding video = HearoUtils.getVideoFragment().binding;
        // The media3 PlayerView's own controller is off; the fragment's buttons below do its jobs.
        assertFalse(find(video.playerView, androidx.media3.ui.PlayerView.class).getUseController());

        // the banner: its text, and a tap offers its link
        video.parentLayout.performClick();
        assertEquals(View.VISIBLE, video.ctaLayout.getVisibility());
        assertEquals("Get tickets", video.ctaText.getText().toString());
        assertEquals(View.GONE, video.playernext.getVisibility());
        video.ctaLayout.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof OpenLinkDialog && offer.isShowing());
        offer.findViewById(R.id.openButton).performClick();
        // Confirming the dialog starts an activity whose data is the banner's link.
        assertEquals("https://tickets.example/host", shadowOf(activity).getNextStartedActivity().getData().toString());

        // seeks by the player's steps, held by a pause: the party's sync follows
        video.playPauseButton.performClick();
        long at = HearoUtils.getVideoFragment().playerManager.getCurrentPosition();
        untilPausedAt(partyId, at);
        PlayerManager player = HearoUtils.getVideoFragment().playerManager;
        long duration = player.getCurrentPlayer().getDuration();
        long expected = at;
        for (ImageView button : new ImageView[]{video.playRewind, video.playRewind, video.playRewind, video.playForward}) {
            button.performClick();
            // Each step is −5000 or +15000 ms, clamped to [0, duration]. For example, from 3000
            // the three rewinds give 0, 0, 0, and the forward gives 15000.
            expected = Math.max(0, Math.min(duration, expected + (button == video.playRewind ? -5000 : 15000)));
            assertTrue(expected + " ms, not " + player.getCurrentPosition(), Math.abs(player.getCurrentPosition() - expected) < 20);
            untilPausedAt(partyId, expected);
        }
        // a canceled scrub moves neither the player nor the party
        player.onScrubStop(null, expected + 30000, true);
        // Half a second for any late sync update to arrive before both are checked.
        run(500);
        assertTrue(Math.abs(player.getCurrentPosition() - expected) < 20);
        assertEquals(expected, syncPaused(partyId) * 1000, 20);

        // Full screen and Minimize, then from full screen Alerts and Invite: their tabs, in the mini window
        video.parentLayout.performClick();
        video.fullscreenIcon.performClick();
        assertFalse(tab.isMiniWindow());
        video.parentLayout.performClick();
        video.swipeDownButton.performClick();
        assertTrue(tab.isMiniWindow());
        video.parentLayout.performClick();
        video.fullscreenIcon.performClick();
        video.parentLayout.performClick();
        video.notificationButton.performClick();
        assertTrue(tab.isMiniWindow());
        // The alerts button lands on tab 2, and invite lands on tab 0, both in the mini window.
        assertEquals(2, tab.binding.viewPager.getCurrentItem());
        video.parentLayout.performClick();
        video.inviteButton.performClick();
        assertEquals(0, tab.binding.viewPager.getCurrentItem());

        video.parentLayout.performClick();
        video.volumeIcon.performClick();
        until("the volume", () -> shown(VolumeFragment.class));
        HearoUtils.getExistingFragment(VolumeFragment.class).requireView().findViewById(R.id.close_button).performClick();
        until("the volume closed", () -> HearoUtils.getExistingFragment(VolumeFragment.class) == null);

        // the settings, its developer options (three taps on their corner): the debug overlay on, then off
        video.parentLayout.performClick();
        video.settingsLayout.performClick();
        until("the settings", () -> shown(SettingsFragment.class));
        View settings = HearoUtils.getExistingFragment(SettingsFragment.class).requireView();
        View touch = settings.findViewById(R.id.touch_layout_developer);
        // Three down/up pairs on the developer corner reveal the developer row that is clicked
        // below.
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        settings.findViewById(R.id.developer_layout).performClick();
        until("the developer options", () -> shown(DeveloperFragment.class));
        View overlaySwitch = HearoUtils.getExistingFragment(DeveloperFragment.class).requireView().findViewById(R.id.switchDebugOverlay);
        // The overlay is hidden until the switch is turned on.
        assertEquals(View.GONE, video.videoOverlayLayout.getRoot().getVisibility());
        overlaySwitch.performClick();
        assertEquals(View.VISIBLE, video.videoOverlayLayout.getRoot().getVisibility());
        double paused = syncPaused(partyId);
        // Locale.US keeps the decimal point a dot whatever the machine's default locale is.
        assertEquals(String.format(Locale.US, "Paused: %.3f s", paused), video.videoOverlayLayout.paused.getText().toString());
        assertEquals(String.format(Locale.US, "Video duration: %.3f s", duration / 1000.0), video.videoOverlayLayout.videoDuration.getText().toString());
        // Offset is position minus paused rounded to ms, in seconds: position 15000 and paused
        // 15.002 give "Sync offset: -0.002 s".
        assertEquals(String.format(Locale.US, "Sync offset: %.3f s", (player.getCurrentPosition() - Math.round(paused * 1000)) / 1000.0),
                video.videoOverlayLayout.videoOffset.getText().toString());
        overlaySwitch.performClick();
        assertEquals(View.GONE, video.videoOverlayLayout.getRoot().getVisibility());
    }
}
