/*
 * Sends a guest sign-up through ServiceGenerator's Retrofit service to a local ViewsServer and
 * checks the answer: success, status 0, the name echoed back, an id and a token. The server's host
 * mappings are set as system properties before the call so the client reaches it, and are removed
 * afterwards.
 */
package live.hearo.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.hearo.Model.HearoResponse;
import live.hearo.Model.user.PostUser;
import retrofit2.Response;
import stubs.views.ViewsServer;

/** A guest signs up through the app's own API client, against the back-end stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class GuestSignUpTest {
    private ViewsServer server;

    @Before
    public void setUp() throws Exception {
        server = ViewsServer.start(0);
        server.hostProperties().forEach(System::setProperty);
    }

    @After
    public void tearDown() {
        server.hostProperties().keySet().forEach(System::clearProperty);
        server.stop();
    }

    @Test
    public void guestSignUpReturnsTheNameAnIdAndAPassword() throws Exception {
        PostUser post = new PostUser();
        post.type = "GUEST";
        post.username = "Sam";

        // execute runs the call synchronously on the test thread, so the body can be checked at
        // once.
        Response<HearoResponse> response = ServiceGenerator.createService().signUpUser(post).execute();

        HearoResponse body = response.body();
        assertTrue(body.success);
        assertEquals(0, body.status);
        assertEquals("Sam", body.data.username);
        assertFalse(body.data.id.isEmpty());
        // The token is the generated password and is expected to be at least six characters long.
        assertTrue(body.data.token.length() >= 6);
    }
}
