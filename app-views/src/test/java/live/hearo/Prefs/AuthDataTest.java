/*
 * Checks how AuthData reads a sign-in token: validity from its exp claim, and the user name and id
 * from its claims. jwt builds an unsigned token from a claims string, and clear resets the static
 * token after each test so no token carries into the next.
 */
package live.hearo.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in token rules that every API call rests on (MakeConnection refreshes when invalid). */
@RunWith(RobolectricTestRunner.class)
public class AuthDataTest {
    private static String jwt(String claims) {
        // URL-safe, unwrapped, unpadded Base64 matches how JWT segments are encoded; the third
        // segment is fixed text, since these checks read only the claims.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + Base64.encodeToString(claims.getBytes(), flags) + ".sig";
    }

    @After
    public void clear() {
        AuthData.setToken(null);
    }

    @Test
    public void tokenIsValidUntilItsExpiry() {
        // exp is in seconds, so the millisecond clock is divided by 1000; now + 60 is one minute
        // ahead and now - 1 is one second past.
        long now = System.currentTimeMillis() / 1000;
        AuthData.setToken(jwt("{\"exp\":" + (now + 60) + ",\"preferred_username\":\"ann\",\"cognito:username\":\"u-1\"}"));
        assertTrue(AuthData.isValidToken());
        assertEquals("ann", AuthData.getUserName());
        assertEquals("u-1", AuthData.getUserId());

        AuthData.setToken(jwt("{\"exp\":" + (now - 1) + "}"));
        assertFalse(AuthData.isValidToken());
    }

    @Test
    public void missingOrBrokenTokenIsInvalid() {
        assertFalse(AuthData.isValidToken());
        // With no token, the name and the id come back as a single space, not as null or empty.
        assertEquals(" ", AuthData.getUserName());
        AuthData.setToken("not-a-jwt");
        assertFalse(AuthData.isValidToken());
        assertEquals(" ", AuthData.getUserId());
    }
}
