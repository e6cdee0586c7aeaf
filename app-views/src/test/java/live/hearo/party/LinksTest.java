package live.hearo.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import live.hearo.App.HearoApp;
import live.hearo.Fragments.InAppNotificationFragment;
import live.hearo.Model.inbox.InboxData;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.StubUser;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.Hosts;
import live.hearo.viewmodel.JoinedEventViewModel;

/**
 * What opens the running app from outside: a notification's tap on the chat, a push message
 * (the messaging service), a party's link (Ada leaves her own party for it), and a hearo:// link
 * with a video.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest extends PartyClient {

    /** How many are in the party, as the back-end counts. */
    private static int members(String party) throws Exception {
        return HearoApp.getApiClient().getEventDetails(party).execute().body().getData().getUserCount();
    }

    /** The user invites the app's user to her party (the invite lands in the inbox); her party. */
    private static JsonObject invite(StubUser user) throws Exception {
        JsonObject party = user.call("POST", "/events/default", null).getAsJsonObject();
        user.call("POST", "/invites", JsonParser.parseString("{\"eventId\":\"" + party.get("id").getAsString() + "\",\"recipient\":\"" + UserPrefs.getMyUserId() + "\",\"singleUse\":false}").getAsJsonObject());
        return party;
    }

    /** The app's inbox item at the back-end. */
    private static JsonObject inboxItem() throws Exception {
        return api("GET", "/inbox", null).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void aPushShowsItsNotificationAndReadsTheItemOnlyWithTheTabsNotInFront() throws Exception {
        startAsGuest("Ada");
        // she lets the app post notifications
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        invite(StubUser.signUp(server, "Cleo"));
        // the back-end's push of the inbox item
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.notification.title", "Cleo");
        push.putString("gcm.notification.body", "Cleo invited you to a party");
        push.putString("metadata", "{\"id\":\"" + inboxItem().get("id").getAsString() + "\"}");
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));

        // with the tabs in front it shows none
        pushService().onMessageReceived(new RemoteMessage(push));
        assertEquals(0, notifications.size());

        // in the background it shows the notification and the item reads as read
        controller.pause().stop();
        pushService().onMessageReceived(new RemoteMessage(push));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Cleo", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cleo invited you to a party", shown.extras.getString(Notification.EXTRA_TEXT));
        until("the item read at the back-end", () -> {
            try {
                return inboxItem().get("read").getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void notificationsAndLinksOpenChatInboxPartyAndVideo() throws Exception {
        startAsGuest("Ada");
        until("Ada's party", () -> callNames().equals(List.of("Ada")));
        // she is in her own party, which she can't hang up alone
        String adaParty = JoinedEventViewModel.getEventData().getId();
        assertEquals(1, members(adaParty));
        assertEquals(View.GONE, tab().binding.tabControlLayout.closeButton.getVisibility());

        // Cleo invites Ada
        JsonObject cleoParty = invite(StubUser.signUp(server, "Cleo"));

        // a chat notification's tap opens the chat tab; back in front, the app reads its inbox and shows the invite
        assertEquals(1, tab().binding.viewPager.getCurrentItem());
        open(new Intent("OPEN_CHAT_PAGE"));
        until("the chat tab", () -> tab().binding.viewPager.getCurrentItem() == 2);
        View banner = HearoUtils.getExistingFragment(InAppNotificationFragment.class).getView();
        // (the banner slides in and out in three seconds)
        until("the invite's banner", () -> ((TextView) banner.findViewById(R.id.title)).getText().toString().equals("Cleo")
                && ((TextView) banner.findViewById(R.id.message)).getText().toString().equals("Cleo invited you to a party"));
        List<InboxData> inbox = HearoApp.getApiClient().getInbox().execute().body().getData();
        assertEquals(1, inbox.size());
        assertTrue(inbox.get(0).getRead());
        // its tap opens the invite tab
        banner.findViewById(R.id.lvNotification).performClick();
        until("the invite tab", () -> tab().binding.viewPager.getCurrentItem() == 0);

        // a party link with no id leaves her where she is
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Hosts.url("https://party-app.example/party/"))));
        run(500);
        assertEquals(adaParty, JoinedEventViewModel.getEventData().getId());

        // Cleo's party's link
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(Hosts.url("https://party-app.example/party/" + cleoParty.get("sharingId").getAsString()))));
        until("Cleo's party", () -> cleoParty.get("id").getAsString().equals(JoinedEventViewModel.getEventData().getId())
                && callNames().equals(List.of("Ada")) && tab().binding.viewPager.getCurrentItem() == 2);
        // she left her own party for it
        assertEquals(0, members(adaParty));
        assertEquals(1, members(cleoParty.get("id").getAsString()));

        // a hearo:// link with a video opens it in Ada's party
        String video = "http://127.0.0.1:" + server.port() + "/media/watch/intro";
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("hearo://open?deep_link=" + URLEncoder.encode(video, StandardCharsets.UTF_8))));
        until("the video in Ada's party", 600, () -> UserPrefs.getMyUserId().equals(JoinedEventViewModel.getEventData().getOwner())
                && tab().videoDisplayFragment.hasVideo());
    }
}
