/*
 * Browsing tests against the stub provider. A guest picks the provider's second video and it
 * plays; the watch history then lists one row, and clearing it leaves the list empty even after
 * the history is closed and reopened. In a host's party, the member's pick opens
 * SuggestVideoDialog instead of playing, and the server's chat receives a "suggestion" attachment
 * with the tone's page URL. As host, a suggestion written straight to the relay socket shows in
 * the chat, and tapping it plays the video. pickTheLongTone serves the first two tests, and
 * suggestionInTheChat serves the last two.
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
import java.net.Socket;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;

import live.hearo.AppRunner;
import live.hearo.Audio.HearoCall;
import live.hearo.Dialog.SuggestVideoDialog;
import live.hearo.StubUser;
import live.hearo.Utils.Hosts;
import live.hearo.viewmodel.JoinedEventViewModel;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.providers.cast.PlayerManager;

/** The provider's pages list its videos; one is played and the watch history is cleared; in another's party the pick is suggested to its host, who plays it from the chat. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseTest extends VideoRunner {
    @Test
    public void providerPagesListTheVideosOneIsPlayedAndTheHistoryIsCleared() throws Exception {
        startAsGuest("Browser");
        pickTheLongTone();
        until("the video playing", () -> playing("tone.wav"));
        // Picking a video leaves the sections screen, so it must be gone once playback starts.
        assertNull(HearoUtils.getExistingFragment(SectionsFragment.class));

        activity.findViewById(R.id.history_button).performClick();
        until("the watch history", () -> shown(RecentVideoFragment.class));
        RecentVideoFragment history = HearoUtils.getExistingFragment(RecentVideoFragment.class);
        // row() waits until the first history row is bound, so the count below is read from a
        // laid-out list.
        row(history.binding.recyclerview, 0);
        assertEquals(1, history.binding.recyclerview.getAdapter().getItemCount());
        history.binding.clearButton.performClick();
        assertEquals(0, history.binding.recyclerview.getAdapter().getItemCount());
        // A second passes after the clear before closing, so the reopened history shows what the
        // clear left behind.
        run(1000);
        history.binding.closeButton.performClick();
        until("the history closed", () -> HearoUtils.getExistingFragment(RecentVideoFragment.class) == null);
        activity.findViewById(R.id.history_button).performClick();
        until("the watch history again", () -> shown(RecentVideoFragment.class));
        run(1000);
        // Fetched again because the earlier fragment was removed, as the wait above confirmed.
        history = HearoUtils.getExistingFragment(RecentVideoFragment.class);
        assertEquals(0, history.binding.recyclerview.getAdapter().getItemCount());
    }

    /** The provider's first page lists its three videos; the second, the long tone, is picked. */
    private void pickTheLongTone() throws Exception {
        RecyclerView providers = activity.findViewById(R.id.browseRecyclerView);
        row(providers, 0).findViewById(R.id.parentLayout).performClick();
        until("the sections", () -> shown(SectionsFragment.class));
        SectionsFragment sections = HearoUtils.getExistingFragment(SectionsFragment.class);
        // find() walks depth-first from the first section row and returns the first RecyclerView
        // it meets: the section's own video list.
        RecyclerView videos = find(row(sections.binding.recyclerview, 0), RecyclerView.class);
        assertEquals(3, videos.getAdapter().getItemCount());
        // Position 1 is the second of the three videos, the long tone.
        row(videos, 1).findViewById(R.id.parentLayout).performClick();
    }

    /** The chat tab's newest row, once it shows the suggested long tone. */
    private View suggestionInTheChat() throws Exception {
        RecyclerView chat = HearoUtils.getExistingFragment(TabFragment.class).inboxFragment.requireView().findViewById(R.id.inbox_recyclerView);
        until("the suggestion in the chat", () -> {
            // The newest message sits at the last adapter position; its holder is null until laid
            // out, which makes the check false so the wait repeats.
            RecyclerView.ViewHolder row = chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 1);
            return row != null && "A long tone".equals(((TextView) row.itemView.findViewById(R.id.tvDescription)).getText().toString());
        });
        // The holder is looked up again here because the one seen inside the lambda isn't kept.
        return chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 1).itemView;
    }

    /** In another's party a member's pick doesn't play: it is suggested to the host in the party's chat. */
    @Test
    public void aMemberSuggestsThePickToTheHost() throws Exception {
        // The host exists only at the stub server and creates the party through its API; the app
        // joins as a different guest through the party link.
        StubUser host = StubUser.signUp(server, "Host");
        JsonObject party = host.call("POST", "/events/default", null).getAsJsonObject();
        String partyId = party.get("id").getAsString();
        startAsGuest("Member");
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Hosts.url("https://party-app.example/party/" + party.get("sharingId").getAsString()))));
        // The joined event id must equal the host's party before picking, or the pick would not be
        // made as a member.
        until("the host's party", () -> JoinedEventViewModel.getEventData() != null && partyId.equals(JoinedEventViewModel.getEventData().getId()));

        pickTheLongTone();
        until("the offer to suggest", () -> ShadowDialog.getLatestDialog() instanceof SuggestVideoDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog suggest = ShadowDialog.getLatestDialog();
        suggest.findViewById(R.id.suggest_button).performClick();
        // Tapping suggest dismisses the dialog at once.
        assertFalse(suggest.isShowing());
        until("the suggestion in the party's chat", () -> {
            try {
                return host.call("GET", "/chat/" + partyId, null).getAsJsonArray().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject message = host.call("GET", "/chat/" + partyId, null).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject attachment = message.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("suggestion", attachment.get("type").getAsString());
        // The attachment carries the tone's page (watch/tone), not the media file (files/tone.wav)
        // that playing() checks.
        assertEquals(site() + "watch/tone", attachment.getAsJsonObject("video").get("url").getAsString());
        // the member's chat shows it; the video doesn't play in the host's party
        suggestionInTheChat();
        // The member's own player stays empty: the suggestion did not play.
        assertFalse(HearoUtils.getVideoFragment().hasVideo());
    }

    /** The host gets a member's suggestion in the party's chat, live through the call; a tap on it plays it. */
    @Test
    public void theHostPlaysASuggestionFromTheChat() throws Exception {
        startAsGuest("Host");
        // Both conditions are needed, since the suggestion below arrives through the connected
        // call.
        until("the host's own party and call", () -> JoinedEventViewModel.getEventData() != null && HearoCall.isCallConnected());
        String partyId = JoinedEventViewModel.getEventData().getId();
        StubUser member = StubUser.signUp(server, "Member");
        // The channel from the join answer is the one named in the HELLO line below.
        int channel = member.call("POST", "/events/" + partyId + "/join", null).getAsJsonObject().get("channel").getAsInt();
        // the member's app in the call sends the suggestion as SuggestVideoDialog does (voice-lib's lines to the relay)
        String suggestion = "{\"type\":\"message\",\"action\":\"create\",\"eventId\":\"" + partyId + "\",\"message\":{\"uuid\":\"s1\",\"eventId\":\""
                + partyId + "\",\"userId\":\"" + member.id + "\",\"attachments\":[{\"type\":\"suggestion\",\"video\":{\"url\":\"" + site()
                + "watch/tone\",\"name\":\"A long tone\"}}]}}";
        // The socket stays open until the video plays, so the member remains on the relay through
        // the tap and the wait.
        try (Socket call = new Socket("127.0.0.1", relay.port())) {
            // Two newline-ended, tab-separated lines: HELLO with the channel and name, then CTRL
            // carrying the message JSON.
            call.getOutputStream().write(("HELLO\t" + channel + "\tMember\tx\nCTRL\t" + suggestion + "\n").getBytes(StandardCharsets.UTF_8));
            suggestionInTheChat().performClick();
            until("the suggested video playing", () -> playing("tone.wav"));
        }
    }
}
