/*
 * Drives the party owner's screens and checks each change at the stub back-end through event(),
 * which reads the app's current event by its id. startOwner starts a guest and waits until the
 * guest's own party exists and its call holds only the owner. Member puts a second StubUser into
 * the event and into the voice relay over a raw socket, and a reader thread records KICK and GONE
 * lines. Tests open it in try-with-resources so the socket is closed. openMemberMenu opens the
 * second tile's menu in the call strip for mute, block, kick and ban.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import live.hearo.AppRunner;
import live.hearo.Audio.HearoCall;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.StubUser;
import live.hearo.Utils.HearoUtils;
import live.hearo.viewmodel.JoinedEventViewModel;

/** The party owner's screens: privacy, event and party settings, the call-to-action banner, and a member's ban, kick and mute. */
@RunWith(RobolectricTestRunner.class)
public class PartyOwnerTest extends AppRunner {

    private TabFragment tab() {
        return HearoUtils.getExistingFragment(TabFragment.class);
    }

    private JsonObject event() throws Exception {
        // Reads from the server's data envelope the event the app currently holds, so
        // JoinedEventViewModel's event data must already be set.
        return api("GET", "/events/" + JoinedEventViewModel.getEventData().getId(), null).getAsJsonObject().getAsJsonObject("data");
    }

    private void untilEvent(String what, java.util.function.Predicate<JsonObject> check) throws Exception {
        // Server writes follow the UI in the background, so the check is polled; an API error is
        // wrapped in an AssertionError.
        until(what, () -> {
            try {
                return check.test(event());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private void startOwner(String name) throws Exception {
        startAsGuest(name);
        // A userCount of 1 means the owner is alone in the call.
        until("the owner's party call", () -> JoinedEventViewModel.getEventData() != null
                && HearoCall.getUser() != null && HearoCall.getUser().userCount() == 1);
    }

    @Test
    public void privacyEventSettingsAndBanner() throws Exception {
        startOwner("Olga");
        TextView privacy = tab().inviteFragment.getView().findViewById(R.id.party_privacy);
        privacy.performClick();
        // Closed sets the party both private and not visible at the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.closed_button).performClick();
        // The label changes right after the click, before the server confirms.
        assertEquals(activity.getString(R.string.private_party), privacy.getText().toString());
        untilEvent("a closed party", e -> e.get("private").getAsBoolean() && !e.get("visible").getAsBoolean());

        View settings = openEventSettings();
        ((EditText) settings.findViewById(R.id.titleEditText)).setText("Movie night");
        // performClick toggles the switch, so mute starts off and ends on.
        settings.findViewById(R.id.muteSwitch).performClick();
        settings.findViewById(R.id.lvBanner).performClick();
        until("the banner screen", () -> shown(EventBannerFragment.class));
        View banner = HearoUtils.getExistingFragment(EventBannerFragment.class).getView();
        ((EditText) banner.findViewById(R.id.textEditText)).setText("Get tickets");
        ((EditText) banner.findViewById(R.id.linkEditText)).setText("https://tickets.example/olga");
        // Enabling the banner before going back carries its text into the event settings' cta
        // line.
        banner.findViewById(R.id.enableSwitch).performClick();
        banner.findViewById(R.id.backButton).performClick();
        until("the banner screen to close", () -> !shown(EventBannerFragment.class));
        assertEquals("Get tickets", ((TextView) settings.findViewById(R.id.ctaText)).getText().toString());
        // Make public saves the title, mute and banner together and closes the screen.
        settings.findViewById(R.id.lvMakePublic).performClick();
        until("the event settings to close", () -> !shown(EventSettingsFragment.class));
        assertEquals(activity.getString(R.string.public_party), privacy.getText().toString());
        untilEvent("a public party with its settings", e -> !e.get("private").getAsBoolean() && e.get("visible").getAsBoolean()
                && e.get("name").getAsString().equals("Movie night") && e.get("mute").getAsBoolean()
                && e.has("cta") && e.getAsJsonObject("cta").get("enabled").getAsBoolean());
        JsonObject cta = event().getAsJsonObject("cta");
        assertEquals("Get tickets", cta.get("text").getAsString());
        assertEquals("https://tickets.example/olga", cta.get("url").getAsString());
    }

    /** The owner's event settings, opened from the party's privacy as a public party. */
    private View openEventSettings() throws Exception {
        // Choosing public from the privacy dialog is the way into the event settings.
        tab().inviteFragment.getView().findViewById(R.id.party_privacy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_button).performClick();
        until("the event settings", () -> shown(EventSettingsFragment.class));
        return HearoUtils.getExistingFragment(EventSettingsFragment.class).getView();
    }

    @Test
    public void eventDescriptionIsSavedAndShownAgain() throws Exception {
        startOwner("Quinn");
        View settings = openEventSettings();
        ((EditText) settings.findViewById(R.id.titleEditText)).setText("Quiz Friday");
        ((EditText) settings.findViewById(R.id.descriptionEditText)).setText("Bring snacks and a pencil");
        settings.findViewById(R.id.lvMakePublic).performClick();
        untilEvent("the title and description", e -> e.get("name").getAsString().equals("Quiz Friday")
                && e.has("description") && e.get("description").getAsString().equals("Bring snacks and a pencil"));

        // the app starts again and loads the party from the back-end
        controller.pause().stop().destroy();
        start();
        until("the party", () -> shown(TabFragment.class) && JoinedEventViewModel.getEventData() != null);
        settings = openEventSettings();
        assertEquals("Bring snacks and a pencil", ((EditText) settings.findViewById(R.id.descriptionEditText)).getText().toString());
    }

    /** An event image that the storage refuses: the loading ends and the owner is told. */
    @Test
    public void aFailedEventImageUploadEndsTheLoadingWithAnError() throws Exception {
        startOwner("Iris");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View settings = openEventSettings();
        // Saves the storage host property and points it at a path on the stub where the upload is
        // refused; the finally block puts it back.
        String storage = System.getProperty("host.s3.amazonaws.com");
        System.setProperty("host.s3.amazonaws.com", "http://127.0.0.1:" + server.port() + "/no-storage");
        try {
            settings.findViewById(R.id.ivImageView).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.openPicker).performClick();
            // The picker's request, answered below with a small file's URI as a gallery would.
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            File picture = File.createTempFile("event", ".jpeg");
            Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            until("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && activity.getString(R.string.some_error_occured).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
            // The loading overlay must be hidden once the error shows.
            assertEquals(View.GONE, settings.findViewById(R.id.loadingView).getVisibility());
        } finally {
            System.setProperty("host.s3.amazonaws.com", storage);
        }
    }

    @Test
    public void partySettingsShareControlsAndTurnTheBannerOff() throws Exception {
        startOwner("Pia");
        openSettings().getView().findViewById(R.id.lvPartySettings).performClick();
        until("the party settings", () -> shown(PartySettingsFragment.class));
        View party = HearoUtils.getExistingFragment(PartySettingsFragment.class).getView();
        // Each toggle is its own click, so shared controls and mute both end on.
        party.findViewById(R.id.shareVideoSwitch).performClick();
        party.findViewById(R.id.muteSwitch).performClick();
        untilEvent("shared controls and mute", e -> e.has("sharedControls") && e.get("sharedControls").getAsBoolean()
                && e.has("mute") && e.get("mute").getAsBoolean());

        party.findViewById(R.id.lvBanner).performClick();
        until("the banner screen", () -> shown(EventBannerFragment.class));
        View banner = HearoUtils.getExistingFragment(EventBannerFragment.class).getView();
        ((EditText) banner.findViewById(R.id.textEditText)).setText("Merch");
        ((EditText) banner.findViewById(R.id.linkEditText)).setText("https://shop.example");
        banner.findViewById(R.id.enableSwitch).performClick();
        untilEvent("the banner on", e -> e.has("cta") && e.getAsJsonObject("cta").get("enabled").getAsBoolean()
                && e.getAsJsonObject("cta").get("text").getAsString().equals("Merch"));
        // Clicking the switch again turns the banner off; the cta stays in the event with enabled
        // false.
        banner.findViewById(R.id.enableSwitch).performClick();
        untilEvent("the banner off", e -> !e.getAsJsonObject("cta").get("enabled").getAsBoolean());
    }

    /** A second user of the stub back-end: signed up as a guest, signed in, in the party's call. */
    private static class Member implements AutoCloseable {
        /**
         * The stub account, whose token authorises the member's own API calls.
         */
        final StubUser user;
        Socket voice;
        /**
         * Text of the last KICK line from the relay. The reader thread writes it and the test
         * thread reads it, hence volatile.
         */
        volatile String kicked;
        /** The call's members the voice server told this member are gone (their sessions). */
        final List<String> gone = new CopyOnWriteArrayList<>();

        Member(String name) throws Exception {
            user = StubUser.signUp(server, name);
        }

        /** Joins the event and its call; the join's envelope. */
        JsonObject join(String eventId) throws Exception {
            // Joins through the API with the member's token. A refused join is returned as is and
            // no socket is opened, which the ban check relies on.
            JsonObject answer = api(user.token, "POST", "/events/" + eventId + "/join", "{}").getAsJsonObject();
            if (!answer.get("success").getAsBoolean()) return answer;
            JsonObject murmur = answer.getAsJsonObject("data");
            voice = new Socket("127.0.0.1", relay.port());
            OutputStream out = voice.getOutputStream();
            // Greets the relay with one line of tab-separated fields: HELLO, the channel, the name
            // and the token from the join answer.
            out.write(("HELLO\t" + murmur.get("channel").getAsInt() + "\t" + user.name + "\t" + murmur.get("token").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Copied to a local so the reader thread keeps this socket.
            Socket socket = voice;
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        // Keeps the text after the tag; 5 is the length of both "KICK\t" and
                        // "GONE\t".
                        if (line.startsWith("KICK\t")) kicked = line.substring(5);
                        if (line.startsWith("GONE\t")) gone.add(line.substring(5));
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so a reader still blocked does not keep the JVM alive; it ends when
            // close shuts the socket.
            reader.setDaemon(true);
            reader.start();
            return answer;
        }

        @Override
        public void close() throws Exception {
            if (voice != null) voice.close();
        }
    }

    private Dialog openMemberMenu() throws Exception {
        RecyclerView strip = tab().videoDisplayFragment.binding.joinedUserRecyclerView;
        until("the member's details", () -> {
            // Position 1 is the member's tile, next to the owner's at 0.
            RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(1);
            if (holder == null) return false;
            // The click is retried on each poll. Only a new dialog that has a ban button counts as
            // the member's menu, so an older dialog is not mistaken for it.
            Dialog before = ShadowDialog.getLatestDialog();
            holder.itemView.findViewById(R.id.mainLayout).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            return menu != before && menu != null && menu.findViewById(R.id.ban_button) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private boolean memberMuted(String eventId, String memberId) throws Exception {
        // Lists the event's users from the server and returns the member's muted flag; a member
        // who is missing fails the test.
        for (JsonElement u : api("GET", "/users?eventId=" + eventId, null).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("results")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(memberId)) return u.getAsJsonObject().get("muted").getAsBoolean();
        }
        throw new AssertionError("not a member: " + memberId);
    }

    @Test
    public void ownerJoinsHerPartyAndHangsUpOnceAMemberIsIn() throws Exception {
        startOwner("Una");
        String eventId = JoinedEventViewModel.getEventData().getId();
        assertEquals(UserPrefs.getMyUserId(), JoinedEventViewModel.getEventData().getOwner());
        // The owner alone counts as one user of the event.
        assertEquals(1, event().get("userCount").getAsInt());
        // alone in her own party she can't hang up
        View hangUp = tab().binding.tabControlLayout.closeButton;
        assertEquals(View.GONE, hangUp.getVisibility());
        try (Member bob = new Member("Bob")) {
            // The owner invites Bob first, and the join follows the invite.
            api("POST", "/invites", "{\"eventId\":\"" + eventId + "\",\"recipient\":\"" + bob.user.id + "\"}");
            bob.join(eventId);
            // The hang-up button appears only once a second user is in the call.
            until("the hang-up with a member in the call", () -> HearoCall.getUser().userCount() == 2 && hangUp.getVisibility() == View.VISIBLE);
            hangUp.performClick();
            // The owner's call ends, and the relay tells Bob of exactly one departure.
            until("the call's end", () -> !HearoCall.isCallConnected() && bob.gone.size() == 1);
            assertEquals(View.GONE, hangUp.getVisibility());
        }
    }

    @Test
    public void ownerMutesKicksAndBansAMember() throws Exception {
        startOwner("Rita");
        String eventId = JoinedEventViewModel.getEventData().getId();
        try (Member bob = new Member("Bob")) {
            api("POST", "/invites", "{\"eventId\":\"" + eventId + "\",\"recipient\":\"" + bob.user.id + "\"}");
            assertTrue(bob.join(eventId).get("success").getAsBoolean());
            until("the member in the call", () -> HearoCall.getUser().userCount() == 2);

            Dialog menu = openMemberMenu();
            assertEquals("Bob", ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
            // An unmuted member's menu offers Mute.
            assertEquals(activity.getString(R.string.mute), ((TextView) menu.findViewById(R.id.muteButton)).getText().toString());
            menu.findViewById(R.id.muteButton).performClick();
            until("the member muted", () -> {
                try {
                    return memberMuted(eventId, bob.user.id);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // the menu's label follows the call, where the relay's word of the mute comes after the API's answer
            until("the menu offering to unmute", () -> {
                try {
                    // Each poll opens a fresh menu and dismisses it, then reads the label from the
                    // dismissed dialog's views.
                    Dialog reopened = openMemberMenu();
                    reopened.dismiss();
                    return activity.getString(R.string.unmute).equals(((TextView) reopened.findViewById(R.id.muteButton)).getText().toString());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // blocking the muted member keeps the mute
            openMemberMenu().findViewById(R.id.block).performClick();
            run(1000);
            // After the block the server still has the member muted.
            assertTrue(memberMuted(eventId, bob.user.id));
            menu = openMemberMenu();

            menu.findViewById(R.id.kickButton).performClick();
            until("the member out of the call", () -> HearoCall.getUser().userCount() == 1);
            // The relay's KICK line carries a reason followed by the message shown to the member.
            assertEquals("kicked: You have been kicked from the party.", bob.kicked);
        }
        // A new user for the ban, because Bob has already been blocked and kicked.
        try (Member bob = new Member("Bob2")) {
            api("POST", "/invites", "{\"eventId\":\"" + eventId + "\",\"recipient\":\"" + bob.user.id + "\"}");
            bob.join(eventId);
            until("the member in the call", () -> HearoCall.getUser().userCount() == 2);
            openMemberMenu().findViewById(R.id.ban_button).performClick();
            until("the member out of the call", () -> HearoCall.getUser().userCount() == 1);
            assertEquals("kicked: You have been banned from the party.", bob.kicked);
            // A banned user's join is refused: success is false and the envelope carries status
            // 130.
            JsonObject again = bob.join(eventId);
            assertFalse(again.get("success").getAsBoolean());
            assertEquals(130, again.get("status").getAsInt());
        }
    }
}
