/*
 * Runs a Cognito sign-up and a password sign-in against a local ViewsServer through the user pool
 * AppHelper creates, then gives the resulting ID token to AuthData. setUp sets the app context,
 * starts the server and publishes its host mappings as system properties before createUserPool
 * runs; tearDown clears those properties, stops the server and resets the token. The handlers
 * record a failure or the session in fields that the test checks right after each call.
 */
package live.hearo.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import live.hearo.App.HearoApp;
import stubs.views.ViewsServer;

/** Sign-up and sign-in go through AppHelper's Cognito pool to the host its setting names. */
@RunWith(RobolectricTestRunner.class)
public class CognitoSignInTest {
    private ViewsServer server;
    private Exception failure;
    private CognitoUserSession session;

    @Before
    public void setUp() throws Exception {
        Field context = HearoApp.class.getDeclaredField("sAppContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port.
        server = ViewsServer.start(0);
        server.hostProperties().forEach(System::setProperty);
        // isStaging is a static field, so the test sets it itself rather than inherit a value left
        // by another test.
        AppHelper.isStaging = false;
        AppHelper.createUserPool();
    }

    @After
    public void tearDown() {
        // Only the keys that setUp set are cleared, so other system properties stay as they were.
        server.hostProperties().keySet().forEach(System::clearProperty);
        server.stop();
        AuthData.setToken(null);
    }

    @Test
    public void guestSignsUpThenSignsInWithThePassword() {
        CognitoUserAttributes attributes = new CognitoUserAttributes();
        // Marks the user as a guest; StubUser sends the same attribute on its own SignUp request.
        attributes.addAttribute("custom:type", "GUEST");
        AppHelper.getCognitoUserPool().signUp("guest-1", "secret-123", attributes, null, new SignUpHandler() {
            @Override
            public void onSuccess(CognitoUser user, SignUpResult signUpResult) {
            }

            @Override
            public void onFailure(Exception exception) {
                failure = exception;
            }
        });
        // The check runs straight after the call, so it relies on signUp having finished by the
        // time it returns.
        assertNull(failure);

        AppHelper.getCognitoUserPool().getUser("guest-1").getSession(new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                session = userSession;
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
                continuation.setAuthenticationDetails(new AuthenticationDetails(userId, "secret-123", null));
                continuation.continueTask();
            }

            // No MFA or other challenge is expected, so these do nothing; if one came, session
            // would stay null and the check below would fail.
            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
            }

            @Override
            public void onFailure(Exception exception) {
                failure = exception;
            }
        });
        assertNull(failure);
        assertNotNull(session);
        // AuthData parses this JWT, so its claims must name guest-1 as the user id and carry a
        // future expiry.
        AuthData.setToken(session.getIdToken().getJWTToken());
        assertEquals("guest-1", AuthData.getUserId());
        assertTrue(AuthData.isValidToken());
    }
}
