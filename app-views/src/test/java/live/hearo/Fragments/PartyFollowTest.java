/*
 * Checks that a member's player and call screen follow the changes a host makes at the back-end.
 * The host is a StubUser whose PUT /events/{id} calls carry the JSON the host's app would send,
 * built by play. join creates the host's party, sets its video and sync, starts the app as a guest
 * and opens the party's link. It then waits for the tone in the call. The tests change the event
 * and poll the member's PlayerManager, video binding or JoinedEventViewModel.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.hearo.Audio.HearoCall;
import live.hearo.StubUser;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.Hosts;
import live.hearo.databinding.FragmentVideoDisplayBinding;
import live.hearo.providers.cast.PlayerManager;
import live.hearo.viewmodel.JoinedEventViewModel;

/** A member of another's party follows the host's changes: a seek while paused, a new video, the banner, shared controls. */
@RunWith(RobolectricTestRunner.class)
public class PartyFollowTest extends VideoRunner {

    /** PUT /events/{id} with the body the host's app sends (NetworkEventPost, EventSettingsFragment). */
    private static void put(StubUser host, String partyId, String json) throws Exception {
        // The JSON text is parsed into an object for StubUser.call.
        host.call("PUT", "/events/" + partyId, JsonParser.parseString(json).getAsJsonObject());
    }

    private static String play(String video, String sync) {
        // video and sync are spliced in as raw JSON, so callers must pass valid JSON text. For
        // example, a sync of {"startedAt":null,"paused":1.0} means paused at 1 s.
        return "{\"video\":" + video + ",\"sync\":" + sync + ",\"visible\":true,\"private\":false,\"language\":\"en\"}";
    }

    /** The app joins the host's party, which holds "A long tone" with the given sync, from its link; returns the party's id. */
    private String join(StubUser host, String sync, boolean playing) throws Exception {
        JsonObject party = host.call("POST", "/events/default", null).getAsJsonObject();
        String partyId = party.get("id").getAsString();
        put(host, partyId, play("{\"url\":\"" + site() + "watch/tone\",\"name\":\"A long tone\"}", sync));
        startAsGuest("Member");
        // Hosts.url maps the public party address to the test's host. The link's path uses the
        // party's sharingId, not its id.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Hosts.url("https://party-app.example/party/" + party.get("sharingId").getAsString()))));
        until("the tone in the party's call", () -> {
            VideoDisplayFragment video = HearoUtils.getVideoFragment();
            PlayerManager player = video == null ? null : video.playerManager;
            // Ready only when the tone is the loaded item, the play state matches the sync (a
            // paused sync gives false) and the call is connected.
            return player != null && player.mediaPlayerItem != null && player.mediaPlayerItem.getVideoUrl().endsWith("tone.wav")
                    && player.getPlayWhenReady() == playing && HearoCall.isUserConnected();
        });
        return partyId;
    }

    @Test
    public void aMemberFollowsTheHostsSeekNewVideoAndBanner() throws Exception {
        StubUser host = StubUser.signUp(server, "Host");
        String tone = "{\"url\":\"" + site() + "watch/tone\",\"name\":\"A long tone\"}";
        String partyId = join(host, "{\"startedAt\":null,\"paused\":1.0}", false);
        PlayerManager player = HearoUtils.getVideoFragment().playerManager;
        FragmentVideoDisplayBinding video = HearoUtils.getVideoFragment().binding;
        assertEquals(View.GONE, video.ctaLayout.getVisibility());

        put(host, partyId, play(tone, "{\"startedAt\":null,\"paused\":10.0}"));
        // paused is in seconds and the position in milliseconds, so 10.0 becomes 10000 ms, allowed
        // to be off by under 20 ms.
        until("the member's player held at 10 s", () -> !player.getPlayWhenReady() && Math.abs(player.getCurrentPosition() - 10000) < 20);

        // startedAt is the current epoch time in fractional seconds, so the new video plays from
        // its start.
        put(host, partyId, play("{\"url\":\"" + site() + "watch/intro\",\"name\":\"Intro to the party\"}",
                "{\"startedAt\":" + System.currentTimeMillis() / 1000.0 + ",\"paused\":null}"));
        until("the host's new video playing", () -> playing("intro.wav"));
        assertEquals("Intro to the party", video.videoNameView.getText().toString());

        put(host, partyId, "{\"private\":false,\"visible\":true,\"name\":\"Host's party\",\"description\":null,\"thumbnail\":null,"
                + "\"mute\":false,\"language\":\"en\",\"cta\":{\"url\":\"https://tickets.example/host\",\"text\":\"Get tickets\",\"enabled\":true}}");
        // A settings PUT with an enabled cta brings the banner up over the member's video.
        until("the host's banner over the member's video", () -> video.ctaLayout.getVisibility() == View.VISIBLE);
        assertEquals("Get tickets", video.ctaText.getText().toString());
    }

    /** Whether the party's sync at the back-end is paused. */
    private static boolean pausedAtTheBackEnd(StubUser host, String partyId) {
        try {
            // paused is either a number or JSON null. A missing or null value means the party is
            // playing.
            JsonElement paused = host.call("GET", "/events/" + partyId, null).getAsJsonObject().getAsJsonObject("sync").get("paused");
            return paused != null && !paused.isJsonNull();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void controlsSharedLaterReachAMembersPause() throws Exception {
        StubUser host = StubUser.signUp(server, "Host");
        String partyId = join(host, "{\"startedAt\":" + System.currentTimeMillis() / 1000.0 + ",\"paused\":null}", true);
        FragmentVideoDisplayBinding video = HearoUtils.getVideoFragment().binding;
        // Without shared controls a member's pause stays local, so after a second the back-end
        // must still be playing.
        video.playPauseButton.performClick();
        run(1000);
        assertFalse(pausedAtTheBackEnd(host, partyId));

        put(host, partyId, "{\"sharedControls\":true}");
        // The member's copy of the event must carry sharedControls before the second pause is
        // sent.
        until("the party's shared controls in the member's app", () -> JoinedEventViewModel.getEventData().sharedControls);
        video.playPauseButton.performClick();
        until("the member's pause at the back-end", () -> pausedAtTheBackEnd(host, partyId));
    }
}
