/*
 * Walks the settings screen end to end: name, avatar, the party's shared controls, voice chat,
 * avatars, data saver, the developer unlock with the environment switch, the issue report, a
 * service sign-in and sign-out, profile deletion, the customer center and the paywall. Each test
 * launches the app and opens settings through the header's button, then waits until "Delete
 * Profile" shows. Changes are confirmed in the app's state and, where the back end stores them, by
 * reading the user or party back.
 */
package tv.dorromex.jobs

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.dorromex.Application
import tv.dorromex.state.PartyViewModel

/** Job 8 (settings), with the customer center and job 10, the subscription paywall (unpaid). */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : AppTest() {
    /**
     * Reads this app's user from the back end, passing the user's id as who, to confirm what the
     * app saved.
     */
    private fun me() = JSONObject(call("GET", "/v1/users/me", who = Application.party.user!!.id))

    private fun openSettings() {
        PartyViewModel().open_settings() // the header's settings button
        until("the settings") { "Delete Profile" in texts() }
    }

    @Test
    fun nameAvatarPartyControlsVoiceAvatarsAndDataSaver() {
        launch()
        click("Start Party")
        until("the party") { Application.party.joined && Application.voice.voice != null }
        openSettings()

        // The name field is found by the current name, then "Ada" is typed and submitted.
        type(Application.party.user!!.name, "Ada", submit = true)
        until("the new name") { Application.party.user?.name == "Ada" && me().getString("name") == "Ada" }
        Application.party.update_user_avatar("/9j/AAAA") // the avatar picker's result
        // The back end stores the picker's base64 text as a data URL with the
        // "data:image/jpeg;base64," prefix in front of it.
        until("the avatar") { me().optString("avatar") == "data:image/jpeg;base64,/9j/AAAA" }

        toggle("Shared Controls")
        until("the party's shared controls off") { JSONObject(call("GET", "/v1/parties/" + Application.party.id)).getJSONObject("settings").getBoolean("shared_controls") == false }
        toggle("Voice Chat")
        // Turning voice chat off must both drop the voice connection and reach the party's
        // settings.
        until("voice chat off") { Application.voice.voice == null && Application.party.settings?.voice == false }
        toggle("Show Avatars")
        until("avatars hidden") { !Application.settings.show_avatars }

        toggle("Data Saver")
        // Data saver only turns on once the confirmation dialog's Enable is clicked.
        click("Enable")
        until("data saver on") { Application.settings.save_data }
    }

    @Test
    fun developerUnlockSwitchesTheEnvironment() {
        launch()
        openSettings()
        // Five taps on Version bring up the password field.
        repeat(5) { click("Version") }
        type("password", "qwert")
        assertFalse(Application.settings.development) // a wrong password unlocks nothing
        type("password", "qwerty")
        // The right password turns development on and shows the developer rows, such as "Ad
        // Inspector".
        until("the developer settings") { Application.settings.development && "Ad Inspector" in texts() }

        Application.settings.api = 1.0 // staging
        until("the app on staging") { Application.application.initialized && Application.party.user != null }
        // The environment choice survives the app's restart onto the new one.
        assertEquals(1.0, Application.settings.api, 0.0)
    }

    @Test
    fun reportIssueDeleteProfileAndServiceSignInOut() {
        launch()
        openSettings()
        click("Share App Feedback")
        until("the report screen") { "Submit" in texts() }
        type("Email", "me@mail.example")
        type("Please be as detailed as possible", "The video stops")
        click("Submit")
        until("the report") { backend.issues.any { it.toString().contains("The video stops") } }

        // a service sign-in (the login page redirects back once signed in), then sign-out
        openSettings()
        click("Members")
        until("the sign-in page") { Application.navigation.showing_login?.login != null }
        val login = Application.navigation.showing_login!!
        // navigated returns true for the sign-in redirect URL, which is how the login page reports
        // success.
        assertTrue(login.navigated(login.login!!.signInRedirectUrl))
        until("signed in") { Application.extractors.services.first { it.name == "Members" }.login?.signedIn == true }
        openSettings()
        click("Members")
        click("Sign Out")
        until("signed out") { Application.extractors.services.first { it.name == "Members" }.login?.signedIn == false }

        // delete the profile: the app starts again as a new user
        val old = Application.party.user!!.id
        click("Delete Profile")
        click("Delete")
        // Deleting starts the app over, so the check needs initialization again and a user id that
        // differs from the old one.
        until("a new user") { Application.application.initialized && Application.party.user?.id.let { it != null && it != old } }
    }

    @Test
    fun customerCenterAndPaywallStayUnpaid() {
        launch()
        openSettings()
        click("Customer Center")
        until("the customer center") { "No purchases" in texts() }
        click("Close")
        until("settings again") { !Application.navigation.showing_customer_center }
        // the settings' premium row opens the paywall
        click("Premium")
        until("the paywall") { "Purchases are not available." in texts() }
        click("Close")
        until("settings again") { !Application.navigation.showing_subscription_dialog }
        // the camera of an unpaid party opens the paywall
        Application.navigation.showing_settings_view = null
        until("home") { "Start Party" in texts() }
        click("Start Party")
        until("the party") { Application.party.joined && Application.voice.voice != null }
        Application.voice.native_toggleCamera()
        until("the paywall") { "Purchases are not available." in texts() }
        click("Close")
        until("closed") { !Application.navigation.showing_subscription_dialog }
        // After every paywall is closed the user is still not premium, because purchases are
        // unavailable.
        assertFalse(Application.party.entitlements!!.premium_user!!)
    }
}
