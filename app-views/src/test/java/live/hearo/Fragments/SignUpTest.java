/*
 * Checks the sign-up screen in two ways: a guest sign-up that lasts across a restart, and name
 * checks that block any request. Accounts made through StubUser act as separate observers of the
 * server, so one search or count of users shows whether the app sent a sign-up at all. In the
 * failure tests, the user count is taken before typing the name and compared again after a pause.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.hearo.AppRunner;
import live.hearo.R;
import live.hearo.StubUser;
import live.hearo.Utils.HearoUtils;

/** A guest signs up with a name and is logged in again when the app next starts. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppRunner {

    @Test
    public void guestSignsUpAndTheNextStartLogsStraightIn() throws Exception {
        startAsGuest("Alice");
        // Bob is a separate account that searches for alice; exactly one GUEST result shows that
        // the app's sign-up reached the server.
        StubUser bob = StubUser.signUp(server, "Bob");
        JsonArray found = bob.call("GET", "/users?q=alice", null).getAsJsonObject().getAsJsonArray("results");
        assertEquals(1, found.size());
        assertEquals("GUEST", found.get(0).getAsJsonObject().get("type").getAsString());

        // The whole activity lifecycle is ended before start() runs it again, so getting past
        // sign-up on the second start must come from the stored login.
        controller.pause().stop().destroy();
        start();
        until("the tabs", () -> {
            // The assertNull inside the wait throws on the first poll that finds the sign-up
            // screen, instead of waiting until the wait times out.
            assertNull("the sign-up screen came up again", HearoUtils.getExistingFragment(SignUpFragment.class));
            return shown(TabFragment.class);
        });
    }

    @Test
    public void anEmptyNameShowsTheErrorAndSendsNothing() throws Exception {
        start();
        until("the sign-up screen", () -> shown(SignUpFragment.class));
        StubUser observer = StubUser.signUp(server, "Observer");
        // The observer signs up before the count is taken, so its own account is included in both
        // counts.
        int users = observer.call("GET", "/users", null).getAsJsonObject().getAsJsonArray("results").size();
        ((EditText) activity.findViewById(R.id.name)).setText("   ");
        activity.findViewById(R.id.next_button).performClick();
        run(1000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorTextView).getVisibility());
        // A loading view that stays GONE shows that no request was started.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertTrue(shown(SignUpFragment.class));
        assertEquals(users, observer.call("GET", "/users", null).getAsJsonObject().getAsJsonArray("results").size());
    }

    @Test
    public void eachBrokenNameRuleShowsItsMessageAndSendsNothing() throws Exception {
        start();
        until("the sign-up screen", () -> shown(SignUpFragment.class));
        StubUser observer = StubUser.signUp(server, "Observer");
        int users = observer.call("GET", "/users", null).getAsJsonObject().getAsJsonArray("results").size();
        // Each case breaks one rule: a 26-letter name for the length limit, a leading digit, and a
        // '!' among the letters.
        String[][] cases = {
                {"Abcdefghijklmnopqrstuvwxyz", activity.getString(R.string.username_cannot_be_longer)},
                {"9lives", activity.getString(R.string.usernames_must_start_with)},
                {"Bad!name", activity.getString(R.string.usersnames_may_only_contain)},
        };
        for (String[] c : cases) {
            ((EditText) activity.findViewById(R.id.name)).setText(c[0]);
            activity.findViewById(R.id.next_button).performClick();
            run(300);
            // The typed name is the assertion message, so a failure shows which case broke.
            assertEquals(c[0], c[1], ((TextView) activity.findViewById(R.id.errorTextView)).getText().toString());
        }
        // The extra wait lets any delayed request arrive before the user count is compared.
        run(1000);
        assertTrue(shown(SignUpFragment.class));
        assertEquals(users, observer.call("GET", "/users", null).getAsJsonObject().getAsJsonArray("results").size());
    }
}
