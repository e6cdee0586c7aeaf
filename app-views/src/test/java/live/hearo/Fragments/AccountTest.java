/*
 * Drives the account jobs through the app's own screens against AppRunner's stub server, checking
 * both what the UI shows and the user the server holds. Each test starts fresh, then chains
 * helpers in a fixed order. registerAs needs startAsGuest and openAccount, and logOut must end on
 * the sign-up screen because logIn starts there. Verification codes come from the server's /_codes
 * endpoint. Server-side state is read through a separate StubUser, so the app's own session is
 * never used for checks.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import live.hearo.AppRunner;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.StubUser;
import live.hearo.Utils.HearoUtils;

/**
 * The account jobs through Settings' account screen: change the username, register the guest
 * with an email and its code, change the password, log out, log in by email, reset a forgotten
 * password, delete the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppRunner {

    /**
     * getExistingFragment can return null and requireView throws when the fragment has no view, so
     * callers first wait with until for that screen.
     */
    private <T extends Fragment> View in(Class<T> screen, int id) {
        return HearoUtils.getExistingFragment(screen).requireView().findViewById(id);
    }

    /**
     * The id must name an EditText or the cast throws; setText fills it without key events.
     */
    private void type(Class<? extends Fragment> screen, int id, String text) {
        ((EditText) in(screen, id)).setText(text);
    }

    /**
     * Always goes through Settings, so it works whenever the tab bar's settings button is on
     * screen.
     */
    private void openAccount() throws Exception {
        openSettings().requireView().findViewById(R.id.accountLayout).performClick();
        until("the account screen", () -> shown(AccountSettingsFragment.class));
    }

    /** The codes the Cognito stand-in sent to this user, by purpose. */
    private JsonObject codes(String user) throws Exception {
        // The result is keyed by purpose: registerAs reads "email" and the reset test reads
        // "forgot".
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/_codes?user=" + user).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A guest registers the account with an email and the code sent to it. */
    private void registerAs(String name, String email, String password) throws Exception {
        startAsGuest(name);
        openAccount();
        in(AccountSettingsFragment.class, R.id.registerButton).performClick();
        until("the register screen", () -> shown(RegisterEmailFragment.class));
        type(RegisterEmailFragment.class, R.id.emailField, email);
        in(RegisterEmailFragment.class, R.id.next_button).performClick();
        // Sending the email does not change screens; the same fragment reveals
        // verification_layout, so the wait is on that visibility.
        until("the code field", () -> in(RegisterEmailFragment.class, R.id.verification_layout).getVisibility() == View.VISIBLE);
        // The code is fetched only after the layout shows, when the server has already issued it.
        type(RegisterEmailFragment.class, R.id.codeField, codes(email).get("email").getAsString());
        type(RegisterEmailFragment.class, R.id.newPasswordField, password);
        in(RegisterEmailFragment.class, R.id.change_password_button).performClick();
        // Registration counts as done when the fragment no longer exists, not when another screen
        // appears.
        until("registration", () -> HearoUtils.getExistingFragment(RegisterEmailFragment.class) == null);
    }

    private void logOut() throws Exception {
        openAccount();
        in(AccountSettingsFragment.class, R.id.logoutButton).performClick();
        // The logout button only opens a confirmation dialog, and the dialog's button does the
        // logout; getLatestDialog is the one this click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_button).performClick();
        until("the sign-up screen", () -> shown(SignUpFragment.class));
    }

    private void logIn(String email, String password) throws Exception {
        in(SignUpFragment.class, R.id.loginButton).performClick();
        until("the login screen", () -> shown(LoginFragment.class));
        type(LoginFragment.class, R.id.emailField, email);
        type(LoginFragment.class, R.id.passwordField, password);
        in(LoginFragment.class, R.id.loginButton).performClick();
        // A refused login never shows the tabs, so until fails after 600 steps of 50 ms (30 s of
        // looper clock) and names the fragments present.
        until("the tabs", () -> shown(TabFragment.class));
    }

    private JsonObject userAtStub(String id) throws Exception {
        // A new StubUser is signed up on each call, so the lookup uses a token other than the
        // app's.
        return StubUser.signUp(server, "Watcher").call("GET", "/users/" + id, null).getAsJsonObject();
    }

    @Test
    public void changesTheUsername() throws Exception {
        startAsGuest("Carol");
        openAccount();
        in(AccountSettingsFragment.class, R.id.changeUsernameButton).performClick();
        until("the username screen", () -> shown(ChangeUsernameFragment.class));
        type(ChangeUsernameFragment.class, R.id.userName, "Caroline");
        in(ChangeUsernameFragment.class, R.id.changePasswordButton).performClick();
        // The change is complete once ChangeUsernameFragment is gone.
        until("the change", () -> HearoUtils.getExistingFragment(ChangeUsernameFragment.class) == null);

        // Both the server's record and the name stored in the app must carry the new username.
        assertEquals("Caroline", userAtStub(UserPrefs.getMyUserId()).get("username").getAsString());
        assertEquals("Caroline", HearoUtils.getUserWithoutTag(UserPrefs.getMyUserName()));
    }

    @Test
    public void registersTheGuestWithAnEmailAndItsCode() throws Exception {
        registerAs("Dora", "dora@example.com", "dora-pass-1");

        // Registering turns the guest's type at the server into REGISTERED.
        assertEquals("REGISTERED", userAtStub(UserPrefs.getMyUserId()).get("type").getAsString());
        openAccount();
        assertEquals("dora@example.com", ((TextView) in(AccountSettingsFragment.class, R.id.emailText)).getText().toString());
        // A registered account no longer offers the register button.
        assertEquals(View.GONE, in(AccountSettingsFragment.class, R.id.registerButton).getVisibility());
    }

    @Test
    public void logsOutThenLogsInWithTheEmail() throws Exception {
        registerAs("Erin", "erin@example.com", "erin-pass-1");
        // Kept from before the logout so the later login can be shown to restore the same account,
        // not create a new one.
        String id = UserPrefs.getMyUserId();
        logOut();
        // Logging out must clear the logged-in state, not just change the screen.
        assertFalse(live.hearo.Prefs.PrefsManager.getInstance().isLoggedIn());

        logIn("erin@example.com", "erin-pass-1");
        assertEquals(id, UserPrefs.getMyUserId());
    }

    @Test
    public void changesThePassword() throws Exception {
        registerAs("Fay", "fay@example.com", "fay-pass-1");
        openAccount();
        in(AccountSettingsFragment.class, R.id.changePasswordButton).performClick();
        until("the password screen", () -> shown(ChangePasswordFragment.class));
        type(ChangePasswordFragment.class, R.id.currentPassword, "fay-pass-1");
        type(ChangePasswordFragment.class, R.id.newPassword, "fay-pass-2");
        in(ChangePasswordFragment.class, R.id.changePasswordButton).performClick();
        until("the change", () -> HearoUtils.getExistingFragment(ChangePasswordFragment.class) == null);

        logOut();
        // logIn returns only when the tabs show, so reaching the tabs with the new password is the
        // check.
        logIn("fay@example.com", "fay-pass-2");
    }

    @Test
    public void resetsAForgottenPasswordWithTheCode() throws Exception {
        registerAs("Gus", "gus@example.com", "gus-pass-1");
        logOut();
        in(SignUpFragment.class, R.id.loginButton).performClick();
        until("the login screen", () -> shown(LoginFragment.class));
        in(LoginFragment.class, R.id.forgotButton).performClick();
        until("the reset screen", () -> shown(ForgotPasswordFragment.class));
        type(ForgotPasswordFragment.class, R.id.user_name, "gus@example.com");
        in(ForgotPasswordFragment.class, R.id.next_button).performClick();
        until("the code field", () -> in(ForgotPasswordFragment.class, R.id.verification_layout).getVisibility() == View.VISIBLE);
        type(ForgotPasswordFragment.class, R.id.code, codes("gus@example.com").get("forgot").getAsString());
        type(ForgotPasswordFragment.class, R.id.new_password, "gus-pass-2");
        in(ForgotPasswordFragment.class, R.id.change_password_button).performClick();
        // After the reset the app is back on LoginFragment, which the typing below relies on; on
        // any other screen in would throw.
        until("the reset", () -> HearoUtils.getExistingFragment(ForgotPasswordFragment.class) == null);

        type(LoginFragment.class, R.id.emailField, "gus@example.com");
        type(LoginFragment.class, R.id.passwordField, "gus-pass-2");
        in(LoginFragment.class, R.id.loginButton).performClick();
        until("the tabs", () -> shown(TabFragment.class));
    }

    @Test
    public void deletesTheAccount() throws Exception {
        startAsGuest("Hal");
        String id = UserPrefs.getMyUserId();
        openAccount();
        in(AccountSettingsFragment.class, R.id.deleteAccountButton).performClick();
        // Deleting asks for confirmation in a dialog; the latest dialog is the one this click
        // opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.deleteButton).performClick();
        until("the sign-up screen", () -> shown(SignUpFragment.class));

        StubUser watcher = StubUser.signUp(server, "Watcher");
        try {
            // A deleted user makes the call throw IOException with 404 in its message; any other
            // exception fails the test.
            watcher.call("GET", "/users/" + id, null);
            throw new AssertionError("the user is still at the stub");
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
    }

    /**
     * Reads the message text of the most recent dialog, found by the platform's
     * android.R.id.message.
     */
    private String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aWrongPasswordShowsTheLoginError() throws Exception {
        registerAs("Ida", "ida@example.com", "ida-pass-1");
        logOut();
        in(SignUpFragment.class, R.id.loginButton).performClick();
        until("the login screen", () -> shown(LoginFragment.class));
        type(LoginFragment.class, R.id.emailField, "ida@example.com");
        type(LoginFragment.class, R.id.passwordField, "not-her-password");
        in(LoginFragment.class, R.id.loginButton).performClick();
        // A wrong password shows its error in the login screen's errorTextView, not in a dialog.
        until("the error", () -> in(LoginFragment.class, R.id.errorTextView).getVisibility() == View.VISIBLE);

        assertFalse(((TextView) in(LoginFragment.class, R.id.errorTextView)).getText().toString().isEmpty());
        assertFalse(live.hearo.Prefs.PrefsManager.getInstance().isLoggedIn());
        // The app stays on the login screen after the refusal.
        assertTrue(shown(LoginFragment.class));
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefused() throws Exception {
        registerAs("Jo", "jo@example.com", "jo-pass-1");
        logOut();
        // After logging out, the sign-up screen makes a second guest, who then tries the first
        // account's email.
        type(SignUpFragment.class, R.id.name, "Kim");
        in(SignUpFragment.class, R.id.next_button).performClick();
        until("the tabs", () -> shown(TabFragment.class));
        openAccount();
        in(AccountSettingsFragment.class, R.id.registerButton).performClick();
        until("the register screen", () -> shown(RegisterEmailFragment.class));
        type(RegisterEmailFragment.class, R.id.emailField, "jo@example.com");
        in(RegisterEmailFragment.class, R.id.next_button).performClick();
        // The wait needs a dialog that has a message view, since the refusal comes as an alert.
        until("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);

        assertEquals(activity.getString(R.string.emails_is_already_registered), alert());
        assertEquals(View.GONE, in(RegisterEmailFragment.class, R.id.verification_layout).getVisibility());
        // The refusal stops before the code step, and the second user stays GUEST at the server.
        assertEquals("GUEST", userAtStub(UserPrefs.getMyUserId()).get("type").getAsString());
    }

    @Test
    public void aForgottenPasswordForAnUnknownEmailSaysSo() throws Exception {
        // A plain start with no sign-up, so no account exists for the email entered below.
        start();
        until("the sign-up screen", () -> shown(SignUpFragment.class));
        in(SignUpFragment.class, R.id.loginButton).performClick();
        until("the login screen", () -> shown(LoginFragment.class));
        in(LoginFragment.class, R.id.forgotButton).performClick();
        until("the reset screen", () -> shown(ForgotPasswordFragment.class));
        type(ForgotPasswordFragment.class, R.id.user_name, "nobody@example.com");
        in(ForgotPasswordFragment.class, R.id.next_button).performClick();
        until("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);

        assertEquals(activity.getString(R.string.user_not_found_message), alert());
        // An unknown email never reveals the code field.
        assertEquals(View.GONE, in(ForgotPasswordFragment.class, R.id.verification_layout).getVisibility());
    }
}
