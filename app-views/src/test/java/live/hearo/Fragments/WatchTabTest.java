/*
 * Posts a featured community event through the app's API client, then restarts the app so the
 * watch tab loads it. The first featured pager row plays the tone. The first community row joins
 * the event, and its info is opened from the inbox. Following and unfollowing there are each
 * checked against the server's member count and the button's label. tab() finds a child fragment
 * of TabFragment, and followers() asks the server for the count.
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

import live.hearo.App.HearoApp;
import live.hearo.AppRunner;
import live.hearo.Model.event.EventData;
import live.hearo.Utils.JSON;
import live.hearo.Fragments.tabs.FeaturedEventsFragment;
import live.hearo.Fragments.tabs.InboxFragment;
import androidx.fragment.app.Fragment;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.providers.cast.PlayerManager;

/**
 * The watch tab: a featured event's video plays; a community event is joined, and followed and
 * unfollowed from its info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTabTest extends VideoRunner {

    /**
     * Returns the first of TabFragment's child fragments of the given type, or null when there is
     * none.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment f : HearoUtils.getExistingFragment(TabFragment.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** How many follow the event, as the server counts. */
    private int followers(String eventId) {
        try {
            // Runs synchronously; an IOException becomes an AssertionError so the waiting lambdas,
            // which can't throw checked exceptions, fail with its cause.
            return HearoApp.getApiClient().getEventMembersCount(eventId).execute().body().data;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void featuredEventPlaysAndCommunityIsFollowedAndUnfollowed() throws Exception {
        startAsGuest("Curator");
        // a community event of the site's long tone, featured
        EventData posted = JSON.parse("{\"name\":\"Tone night\",\"visible\":true,\"type\":\"community\",\"tags\":[\"hearo_featured\"],"
                + "\"thumbnail\":\"" + site() + "thumb/tone.png\",\"video\":{\"url\":\"" + site() + "watch/tone\",\"name\":\"A long tone\"}}", EventData.class);
        // The event is posted before the restart, so the restarted watch tab loads it from the
        // server.
        String id = HearoApp.getApiClient().postEvent(posted).execute().body().getData().getId();
        // the app starts again and its watch tab shows the event
        controller.pause().stop().destroy();
        start();
        until("the tabs", () -> shown(TabFragment.class));
        // Waits for the view as well, because requireView() below throws while the fragment has
        // none.
        until("the watch tab", () -> tab(FeaturedEventsFragment.class) != null && tab(FeaturedEventsFragment.class).getView() != null);
        View watch = tab(FeaturedEventsFragment.class).requireView();

        // Through findViewById's generic return, row() takes the pager as a RecyclerView and waits
        // for its first page.
        row(watch.findViewById(R.id.viewPager), 0).findViewById(R.id.parentLayout).performClick();
        until("the featured video playing", () -> playing("tone.wav"));

        // The same event is the first row of the community list; tapping it joins it.
        row(watch.findViewById(R.id.communityRecyclerView), 0).findViewById(R.id.parentLayout).performClick();
        run(1000);
        activity.findViewById(R.id.inboxButton).performClick();
        until("the community joined", () -> tab(InboxFragment.class) != null
                && tab(InboxFragment.class).requireView().findViewById(R.id.communityInfo).getVisibility() == View.VISIBLE);
        tab(InboxFragment.class).requireView().findViewById(R.id.communityInfo).performClick();
        until("the community's screen", () -> shown(CommunityEventFragment.class));
        CommunityEventFragment community = HearoUtils.getExistingFragment(CommunityEventFragment.class);
        assertEquals("Tone night", community.binding.eventName.getText().toString());
        community.binding.followButton.performClick();
        // One follower, since only this guest follows the new event.
        until("followed at the server", () -> followers(id) == 1);
        assertEquals(activity.getString(R.string.unfollow), community.binding.followButton.getText().toString());
        community.binding.followButton.performClick();
        until("unfollowed at the server", () -> followers(id) == 0);
        assertEquals(activity.getString(R.string.follow), community.binding.followButton.getText().toString());
    }
}
