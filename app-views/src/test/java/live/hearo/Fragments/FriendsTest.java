/*
 * Exercises the invite tab's people lists against the stub back-end. The other users are StubUser
 * accounts that call the API with their own tokens. startAsIvy records the app user's id in me,
 * and the follow, invite and seenBy paths are built from it. Lists are read from each
 * RecyclerView's laid-out rows by their userName text; showsIn and goneFrom poll that until the
 * app's refresh shows a change. Outcomes are then checked on the server: how another user sees
 * Ivy, or Ivy's blocked list through the app's own API client.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import live.hearo.App.HearoApp;
import live.hearo.AppRunner;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Fragments.tabs.InviteFragment;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.StubUser;
import live.hearo.Utils.HearoUtils;

/**
 * The people jobs of the invite tab: its friends, friend requests, recent and inbox lists, accept
 * or deny a request, remove, block, unblock and report a user, find a user by name. The other
 * users are made through the stub's API.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppRunner {
    /**
     * The app user's id. It is set by startAsIvy, so every helper that builds a path from it needs
     * that call first.
     */
    private String me;

    private void startAsIvy() throws Exception {
        startAsGuest("Ivy");
        me = UserPrefs.getMyUserId();
    }

    private InviteFragment openInviteTab() throws Exception {
        activity.findViewById(R.id.invitePlusButton).performClick();
        // The invite page is a child fragment of TabFragment and is only usable once resumed.
        until("the invite tab", () -> invitePage() != null && invitePage().isResumed());
        return invitePage();
    }

    private InviteFragment invitePage() {
        // Scans TabFragment's child fragments for the first InviteFragment and returns null if
        // none has been added yet.
        for (Fragment f : HearoUtils.getExistingFragment(TabFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof InviteFragment) return (InviteFragment) f;
        }
        return null;
    }

    private RecyclerView list(int id) {
        return invitePage().requireView().findViewById(id);
    }

    /** The names the list shows, row by row. */
    private List<String> names(int id) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(id);
        // A hidden list, or one without an adapter, counts as empty instead of failing.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return names;
        // Only the rows RecyclerView has laid out as children are read, so rows off screen are not
        // listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.userName)).getText().toString());
        }
        return names;
    }

    private View row(int list, String name) {
        RecyclerView view = list(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (((TextView) row.findViewById(R.id.userName)).getText().toString().equals(name)) return row;
        }
        // Callers wait with showsIn first, so a missing row here is a real failure.
        throw new AssertionError(name + " is not in the list");
    }

    private void showsIn(int list, String name) throws Exception {
        until(name + " in the list", () -> names(list).contains(name));
    }

    private void goneFrom(int list, String name) throws Exception {
        until(name + " gone from the list", () -> !names(list).contains(name));
    }

    private JsonObject seenBy(StubUser viewer) throws Exception {
        // Reads Ivy's profile as the given user sees it. The tests use its friend, followsYou,
        // followed and status fields.
        return viewer.call("GET", "/users/" + me, null).getAsJsonObject();
    }

    private boolean blockedByMe(String id) throws Exception {
        // Fetches Ivy's blocked users from the server synchronously through the app's API client
        // and looks for the id.
        for (UserData u : HearoApp.getApiClient().getBlockedUsers().execute().body().getData().getResults()) {
            if (u.getId().equals(id)) return true;
        }
        return false;
    }

    /** Two users who follow each other are friends. */
    private StubUser friend(String name) throws Exception {
        StubUser other = StubUser.signUp(server, name);
        // Each side follows the other, the stub user with its own token and then Ivy through the
        // app's client, so both directions hold before the tab opens.
        other.call("POST", "/users/" + me + "/follow", null);
        HearoApp.getApiClient().userFollow(other.id).execute();
        return other;
    }

    @Test
    public void theInviteTabListsFriendsRequestsRecentUsersAndInvites() throws Exception {
        startAsIvy();
        friend("Bob");
        StubUser carl = StubUser.signUp(server, "Carl");
        // Carl follows Ivy without being followed back, so he is a pending request, not a friend.
        carl.call("POST", "/users/" + me + "/follow", null);
        // The guest's own party is created in the background, and its id is needed for Dan to join
        // it.
        until("the own party", () -> PartyDataRetriver.getPartyEvent() != null);
        StubUser dan = StubUser.signUp(server, "Dan");
        // Joining Ivy's party makes Dan a recent user.
        dan.call("POST", "/events/" + PartyDataRetriver.getPartyEvent().getId() + "/join", null);
        StubUser eve = StubUser.signUp(server, "Eve");
        JsonObject invite = new JsonObject();
        // Eve makes her own default event and invites Ivy to it, which fills the inbox list.
        invite.addProperty("eventId", eve.call("POST", "/events/default", null).getAsJsonObject().get("id").getAsString());
        invite.addProperty("recipient", me);
        eve.call("POST", "/invites", invite);

        openInviteTab();
        showsIn(R.id.friendsRecyclerView, "Bob");
        showsIn(R.id.pendingRecyclerView, "Carl");
        showsIn(R.id.recentRecyclerview, "Dan");
        showsIn(R.id.inviteRecyclerView, "Eve");
        // Bob, a mutual follower, must not also show as a request, so the pending list holds Carl
        // alone.
        assertEquals(List.of("Carl"), names(R.id.pendingRecyclerView));
    }

    @Test
    public void acceptsAndDeniesFriendRequests() throws Exception {
        startAsIvy();
        StubUser carl = StubUser.signUp(server, "Carl");
        carl.call("POST", "/users/" + me + "/follow", null);
        StubUser dora = StubUser.signUp(server, "Dora");
        dora.call("POST", "/users/" + me + "/follow", null);
        openInviteTab();
        showsIn(R.id.pendingRecyclerView, "Dora");

        // Accepting follows Carl back. He moves from requests to friends, and the server reports
        // the two as friends.
        row(R.id.pendingRecyclerView, "Carl").findViewById(R.id.reqAcceptButton).performClick();
        showsIn(R.id.friendsRecyclerView, "Carl");
        goneFrom(R.id.pendingRecyclerView, "Carl");
        assertTrue(seenBy(carl).get("friend").getAsBoolean());

        // Denying removes Dora's request, and afterwards neither direction of following remains at
        // the server.
        row(R.id.pendingRecyclerView, "Dora").findViewById(R.id.reqDenyButton).performClick();
        goneFrom(R.id.pendingRecyclerView, "Dora");
        assertFalse(seenBy(dora).get("followsYou").getAsBoolean() || seenBy(dora).get("followed").getAsBoolean());
    }

    @Test
    public void removesAFriend() throws Exception {
        startAsIvy();
        StubUser bob = friend("Bob");
        openInviteTab();
        showsIn(R.id.friendsRecyclerView, "Bob");

        // A long press on a friend's row opens the user menu dialog with remove, block and report.
        row(R.id.friendsRecyclerView, "Bob").findViewById(R.id.parentLayout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeButton).performClick();
        goneFrom(R.id.friendsRecyclerView, "Bob");
        // Removing ends the friendship at the server; goneFrom then checks that Bob does not fall
        // back into the requests list.
        assertFalse(seenBy(bob).get("friend").getAsBoolean());
        goneFrom(R.id.pendingRecyclerView, "Bob");
    }

    @Test
    public void blocksAUserThenUnblocksThemInBlockedUsers() throws Exception {
        startAsIvy();
        StubUser bob = friend("Bob");
        openInviteTab();
        showsIn(R.id.friendsRecyclerView, "Bob");
        row(R.id.friendsRecyclerView, "Bob").findViewById(R.id.parentLayout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blockButton).performClick();
        goneFrom(R.id.friendsRecyclerView, "Bob");
        // The block is checked at the server, not only in the list.
        assertTrue(blockedByMe(bob.id));

        openSettings().requireView().findViewById(R.id.accountLayout).performClick();
        until("the account screen", () -> shown(AccountSettingsFragment.class));
        HearoUtils.getExistingFragment(AccountSettingsFragment.class).requireView().findViewById(R.id.blockedUsersButton).performClick();
        until("the blocked users", () -> shown(BlockedUsersFragment.class));
        RecyclerView blocked = HearoUtils.getExistingFragment(BlockedUsersFragment.class).requireView().findViewById(R.id.userRecyclerview);
        // Bob is the only blocked user, so exactly one row is expected.
        until("Bob in the blocked users", () -> blocked.getChildCount() == 1);
        assertEquals("Bob", ((TextView) blocked.getChildAt(0).findViewById(R.id.userName)).getText().toString());

        // a swipe to the left: what the list's ItemTouchHelper hands its callback
        ItemTouchHelper swipe = (ItemTouchHelper) blocked.getItemDecorationAt(0);
        // ItemTouchHelper keeps its callback in a private field, so it is read by reflection.
        // onSwiped is then called directly without simulating touch events.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(blocked.getChildViewHolder(blocked.getChildAt(0)), ItemTouchHelper.LEFT);
        // Gives the unblock request a second to reach the server before the check.
        run(1000);
        assertFalse(blockedByMe(bob.id));
    }

    @Test
    public void reportsAUser() throws Exception {
        startAsIvy();
        friend("Bob");
        openInviteTab();
        showsIn(R.id.friendsRecyclerView, "Bob");
        row(R.id.friendsRecyclerView, "Bob").findViewById(R.id.parentLayout).performLongClick();
        // Report opens FeedbackFragment, where a title and a comment are typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.reportButton).performClick();
        until("the report screen", () -> shown(FeedbackFragment.class));
        View report = HearoUtils.getExistingFragment(FeedbackFragment.class).requireView();
        ((EditText) report.findViewById(R.id.titleEditText)).setText("Spam");
        ((EditText) report.findViewById(R.id.commentEditText)).setText("Sends links all day");
        report.findViewById(R.id.submitButton).performClick();
        // The fragment closing is taken as the report having been sent.
        until("the report sent", () -> HearoUtils.getExistingFragment(FeedbackFragment.class) == null);

        // The stub serves the report webhook's path on its own port. Reading it back is expected
        // to return what the app posted, which must name Bob and carry the comment.
        String hook = "http://127.0.0.1:" + server.port() + "/discord/api/webhooks/REPORT_USER_WEBHOOK_ID/REPORT_USER_WEBHOOK_TOKEN";
        try (InputStream in = new URL(hook).openStream()) {
            // The body is parsed and serialized again as JSON, so a body that is not JSON fails
            // here.
            String sent = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).toString();
            assertTrue(sent, sent.contains("Bob") && sent.contains("Sends links all day"));
        }
    }

    @Test
    public void findsAUserByNameAndBefriendsThem() throws Exception {
        startAsIvy();
        StubUser bob = StubUser.signUp(server, "Bobby");
        openInviteTab().requireView().findViewById(R.id.lvAddFriend).performClick();
        until("the find screen", () -> shown(FindUserFragment.class));
        EditText field = HearoUtils.getExistingFragment(FindUserFragment.class).requireView().findViewById(R.id.user_name_field);
        // Lowercase input, yet the dialog's title must read Bobby, so the lookup does not depend
        // on case.
        field.setText("bobby");
        // The keyboard's Done action starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until("the user's dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle) != null);
        assertEquals("Bobby", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());

        // The dialog's friend button makes Ivy follow Bobby, which the stub then reports from
        // Bobby's side as followsYou.
        ShadowDialog.getLatestDialog().findViewById(R.id.friendButton).performClick();
        run(1000);
        assertTrue(seenBy(bob).get("followsYou").getAsBoolean());
    }

    @Test
    public void setsTheStatusFriendsSee() throws Exception {
        startAsIvy();
        StubUser bob = friend("Bob");
        openSettings().requireView().findViewById(R.id.lvUserStatus).performClick();
        // Choosing away in the status dialog sends the status to the server, where Bob, a friend,
        // reads it from Ivy's profile.
        ShadowDialog.getLatestDialog().findViewById(R.id.awayButton).performClick();

        until("the status at the stub", () -> {
            try {
                return "away".equals(seenBy(bob).get("status").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
