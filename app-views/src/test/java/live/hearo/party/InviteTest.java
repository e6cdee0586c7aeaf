/*
 * Drives one app client, Ada, through invite flows, while a second user, Cleo, acts only through
 * direct back-end calls made with StubUser. A ContentProvider registered under the contacts
 * authority answers every query with two fixed rows, so the invite-new-friends screen lists
 * exactly two contacts. The single test runs its steps in order, and each step waits with until()
 * on screen or back-end state before the next step acts. Later steps rely on earlier ones: Ada
 * must be back in her own party, and Cleo's party must already exist. The has(), row() and
 * safely() helpers let those waits inspect JSON replies and list rows.
 */
package live.hearo.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import live.hearo.Adapter.UserInviteAdapter;
import live.hearo.Fragments.InviteNewFriendsFragment;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.StubUser;
import live.hearo.Utils.HearoUtils;
import live.hearo.Utils.Hosts;
import live.hearo.viewmodel.JoinedEventViewModel;

/**
 * Invites through the app's screens, with Cleo, another user on another device (her calls go
 * straight to the back-end): Ada shares her party's link and texts it to a contact, asks Cleo for
 * an invite to Cleo's private party, invites Cleo when Cleo asks, and accepts Cleo's invite.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends PartyClient {

    /** The phone's contacts (the device's contacts provider). */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores the uri, selection, args and order, and builds a cursor with
            // exactly the caller's projection columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Dora is row 0 and Eli is row 1, so tapping the second list row later expects Eli's
            // normalized number, +15550002, as the SMS address.
            for (Object[] row : new Object[][]{{"Dora", "+15550001", "555-0001", 1}, {"Eli", "+15550002", "555-0002", 2}}) {
                MatrixCursor.RowBuilder b = cursor.newRow();
                // RowBuilder.add(column, value) skips any column that is not in the projection, so
                // one row shape serves every projection.
                b.add(Phone.DISPLAY_NAME, row[0]).add(Phone.NORMALIZED_NUMBER, row[1]).add(Phone.NUMBER, row[2]).add(Phone.CONTACT_ID, row[3]);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert reports no new row, and delete and update report zero
         * rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Returns true when any object in the JSON array has the key, either at top level or inside
     * its "metadata" object, with a string value equal to the given one. For example,
     * {"metadata":{"type":"request_invitation"}} matches key "type" with value
     * "request_invitation". A non-array list or a non-object element throws.
     */
    private boolean has(JsonElement list, String key, String value) {
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return true;
            if (o.has("metadata") && o.getAsJsonObject("metadata").has(key) && value.equals(o.getAsJsonObject("metadata").get(key).getAsString())) return true;
        }
        return false;
    }

    /**
     * Returns the first attached child whose visible texts include the exact string, or null. Only
     * rows the RecyclerView currently holds as children are searched.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /**
     * Rethrows any exception as an AssertionError with the exception as its cause, so back-end
     * calls can be used inside the predicate lambdas of until().
     */
    private <T> T safely(java.util.concurrent.Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void linksAreSharedAndTextedInvitesAskedForGivenAndAccepted() throws Exception {
        startAsGuest("Ada");
        // Waiting until the call strip shows only Ada ensures the party id read next is her own
        // party's.
        until("Ada's party", () -> callNames().equals(List.of("Ada")));
        String adaParty = JoinedEventViewModel.getEventData().getId();
        String adaLink = JoinedEventViewModel.getInstance().getShareLink().getValue();

        // share the link from the chat tab
        tab().binding.tabControlLayout.inboxButton.performClick();
        run(200);
        tab().inboxFragment.getView().findViewById(R.id.shareButton).performClick();
        // The share button starts a chooser, and the real ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(adaLink, send.getStringExtra(Intent.EXTRA_TEXT));

        // text it to a contact: the invite tab's "invite new friends"
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        tab().binding.tabControlLayout.invitePlusButton.performClick();
        run(200);
        activity.findViewById(R.id.lvInviteNewFriend).performClick();
        // Exactly two rows, matching PhoneContacts' two contacts, means the list has loaded.
        until("the contacts", () -> shown(InviteNewFriendsFragment.class) && HearoUtils.getExistingFragment(InviteNewFriendsFragment.class)
                .getView().<RecyclerView>findViewById(R.id.recyclerView).getChildCount() == 2);
        View contacts = HearoUtils.getExistingFragment(InviteNewFriendsFragment.class).getView();
        RecyclerView list = contacts.findViewById(R.id.recyclerView);
        list.getChildAt(1).findViewById(R.id.parentLayout).performClick();
        contacts.findViewById(R.id.submitButton).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:+15550002"), sms.getData());
        assertEquals(adaLink, sms.getStringExtra("sms_body"));

        // Ada asks for an invite to Cleo's private party, opening its link
        StubUser cleo = StubUser.signUp(server, "Cleo");
        JsonObject cleoParty = cleo.call("POST", "/events/default", null).getAsJsonObject();
        // Making the party private is what leads the link to a dialog with an invite button
        // instead of straight into the party.
        cleo.call("PUT", "/events/" + cleoParty.get("id").getAsString(), JsonParser.parseString("{\"private\":true}").getAsJsonObject());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Hosts.url("https://party-app.example/party/" + cleoParty.get("sharingId").getAsString()))));
        until("the invite request", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.invite_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.invite_button).performClick();
        // The request lands in Cleo's inbox with type request_invitation, which has() matches at
        // top level or in metadata.
        until("Cleo's inbox", () -> has(safely(() -> cleo.call("GET", "/inbox", null)), "type", "request_invitation"));
        // After asking, Ada must end up back in her own party, alone in the call.
        until("Ada back in her party", () -> adaParty.equals(JoinedEventViewModel.getEventData().getId()) && callNames().equals(List.of("Ada")));

        // Cleo asks Ada for an invite; Ada taps the notification and invites her
        cleo.call("POST", "/invites/request/" + adaParty, JsonParser.parseString("{\"message\":\"Cleo is requesting an invite to your party\",\"metadata\":{\"type\":\"request_invitation\",\"eventId\":\"" + adaParty + "\"}}").getAsJsonObject());
        // The extras match what a request_invitation notification's tap delivers, and the invite
        // dialog is expected to show at once, without a wait.
        Intent push = new Intent(activity, activity.getClass());
        push.putExtra("type", "request_invitation");
        push.putExtra("eventId", adaParty);
        push.putExtra("fromId", cleo.id);
        activity.onNewIntent(push);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        invite.findViewById(R.id.invite_button).performClick();
        // Ada's tap must produce an invite for her party in Cleo's invite list.
        until("Cleo's invite", () -> has(safely(() -> cleo.call("GET", "/invites", null)), "eventId", adaParty));

        // Cleo invites Ada to her party; Ada accepts on the invite tab
        String cleoPartyId = cleoParty.get("id").getAsString();
        // The recipient is Ada's own user id, and singleUse false keeps the invite reusable.
        cleo.call("POST", "/invites", JsonParser.parseString("{\"eventId\":\"" + cleoPartyId + "\",\"recipient\":\"" + UserPrefs.getMyUserId() + "\",\"singleUse\":false}").getAsJsonObject());
        tab().binding.tabControlLayout.playButton.performClick();
        run(200);
        tab().inviteButtonClick();
        RecyclerView invites = tab().getView().findViewById(R.id.inviteRecyclerView);
        // The row is found by the invitation message formatted with Cleo's name, not by position.
        String invitation = activity.getString(R.string.event_invitation_message, "Cleo");
        until("Cleo's invite on the invite tab", () -> row(invites, invitation) != null);
        row(invites, invitation).findViewById(R.id.parentLayout).performClick();
        until("the invite's options", () -> ShadowDialog.getLatestDialog().findViewById(R.id.joinButton) != null && ShadowDialog.getLatestDialog().isShowing());
        // Accepting takes two dialogs in turn: the invite's options with a join button, then the
        // invitation with an accept button.
        ShadowDialog.getLatestDialog().findViewById(R.id.joinButton).performClick();
        until("the invitation", () -> ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton) != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptButton).performClick();
        // Ada ends up in Cleo's party, and the call strip shows only her.
        until("Ada in Cleo's party", () -> cleoPartyId.equals(JoinedEventViewModel.getEventData().getId()) && callNames().equals(List.of("Ada")));
    }
}
