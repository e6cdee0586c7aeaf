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

import com.google.gson.JsonObject;

import live.hearo.AppRunner;
import live.hearo.Dialog.SuggestVideoDialog;
import live.hearo.StubUser;
import live.hearo.Utils.Hosts;
import live.hearo.viewmodel.JoinedEventViewModel;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.providers.cast.PlayerManager;

/** The provider's pages list its videos; one is played and the watch history is cleared; in another's party the pick is suggested to its host. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseTest extends VideoRunner {
    @Test
    public void providerPagesListTheVideosOneIsPlayedAndTheHistoryIsCleared() throws Exception {
        startAsGuest("Browser");
        pickTheLongTone();
        until("the video playing", () -> playing("tone.wav"));
        assertNull(HearoUtils.getExistingFragment(SectionsFragment.class));

        activity.findViewById(R.id.history_button).performClick();
        until("the watch history", () -> shown(RecentVideoFragment.class));
        RecentVideoFragment history = HearoUtils.getExistingFragment(RecentVideoFragment.class);
        row(history.binding.recyclerview, 0);
        assertEquals(1, history.binding.recyclerview.getAdapter().getItemCount());
        history.binding.clearButton.performClick();
        assertEquals(0, history.binding.recyclerview.getAdapter().getItemCount());
        run(1000);
        history.binding.closeButton.performClick();
        until("the history closed", () -> HearoUtils.getExistingFragment(RecentVideoFragment.class) == null);
        activity.findViewById(R.id.history_button).performClick();
        until("the watch history again", () -> shown(RecentVideoFragment.class));
        run(1000);
        history = HearoUtils.getExistingFragment(RecentVideoFragment.class);
        assertEquals(0, history.binding.recyclerview.getAdapter().getItemCount());
    }

    /** The provider's first page lists its three videos; the second, the long tone, is picked. */
    private void pickTheLongTone() throws Exception {
        RecyclerView providers = activity.findViewById(R.id.browseRecyclerView);
        row(providers, 0).findViewById(R.id.parentLayout).performClick();
        until("the sections", () -> shown(SectionsFragment.class));
        SectionsFragment sections = HearoUtils.getExistingFragment(SectionsFragment.class);
        RecyclerView videos = find(row(sections.binding.recyclerview, 0), RecyclerView.class);
        assertEquals(3, videos.getAdapter().getItemCount());
        row(videos, 1).findViewById(R.id.parentLayout).performClick();
    }

    /** In another's party a member's pick doesn't play: it is suggested to the host in the party's chat. */
    @Test
    public void aMemberSuggestsThePickToTheHost() throws Exception {
        StubUser host = StubUser.signUp(server, "Host");
        JsonObject party = host.call("POST", "/events/default", null).getAsJsonObject();
        String partyId = party.get("id").getAsString();
        startAsGuest("Member");
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Hosts.url("https://party-app.example/party/" + party.get("sharingId").getAsString()))));
        until("the host's party", () -> JoinedEventViewModel.getEventData() != null && partyId.equals(JoinedEventViewModel.getEventData().getId()));

        pickTheLongTone();
        until("the offer to suggest", () -> ShadowDialog.getLatestDialog() instanceof SuggestVideoDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog suggest = ShadowDialog.getLatestDialog();
        suggest.findViewById(R.id.suggest_button).performClick();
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
        assertEquals(site() + "watch/tone", attachment.getAsJsonObject("video").get("url").getAsString());
        // the member's chat shows it; the video doesn't play in the host's party
        RecyclerView chat = HearoUtils.getExistingFragment(TabFragment.class).inboxFragment.requireView().findViewById(R.id.inbox_recyclerView);
        until("the suggestion in the member's chat", () -> chat.getAdapter().getItemCount() > 0 && chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 1) != null
                && "A long tone".equals(((TextView) chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.tvDescription)).getText().toString()));
        assertFalse(HearoUtils.getVideoFragment().hasVideo());
    }
}
