/*
 * Drives the whole app under Robolectric against the test back end: chat and invite notifications,
 * push messages and the messaging token, a video in a party with no interstitial fill, a hot
 * reload, and the natives the JS core calls (timers, fetch, localStorage, the socket and a local
 * HTTP server). Each test starts the app with launch(), acts through Application's state objects,
 * the UI or direct back-end calls, and then waits with until for the state, screen texts or
 * notifications it expects. Notification checks read the shadow NotificationManager's whole list,
 * so those tests grant POST_NOTIFICATIONS first.
 */
package tv.dorromex.jobs

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.dorromex.Application
import tv.dorromex.MainActivity
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.state.IntermissionState
import tv.dorromex.state.MyFirebaseMessagingService
import tv.dorromex.state.PartyViewModel
import kotlin.concurrent.thread

/** Jobs 11 (interstitial ads), 12 (notifications), 13 (hot reload) and 14 (the natives the JS core uses). */
@RunWith(RobolectricTestRunner::class)
class PlatformJobsTest : AppTest() {
    /**
     * Returns every notification the shadow manager has recorded so far, not just new ones, which
     * is why the checks use any() or single() over the full list.
     */
    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun invitesAndBackgroundChatNotify() {
        // Granted before anything posts, so a notification is not refused for want of the
        // POST_NOTIFICATIONS permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val party = otherParty()
        launch()
        Application.navigation.join_party_id(party.getString("id"))
        until("the join") { Application.party.joined }

        // a chat message while the app is in the background
        controller.pause().stop()
        until("the app in the background") { Application.application.is_backgrounded }
        // Posted straight to the back end rather than through the app, so the app only learns of
        // the message as an incoming chat.
        call("POST", "/v1/parties/${party.getString("id")}/chat", """{"text":"are you there?"}""")
        // "android.text" is the notification's text extra; the match must be the chat's exact
        // text.
        until("the chat notification") { notifications().any { it.extras.getString("android.text") == "are you there?" } }
        controller.start().resume()

        // an invite from a recent user names them
        PartyViewModel().hangup()
        // Both sides must agree: the app has left and lists "other" among its recent users, and
        // the back end shows no party for this user, so the invite below reaches a user who is out
        // of the party.
        until("the recent user out of the party") {
            !Application.party.joined && Application.party.getRecent().any { it.id == "other" } &&
                JSONObject(call("GET", "/v1/users/me", who = Application.party.user!!.id)).isNull("party")
        }
        call("POST", "/v1/parties/${party.getString("id")}/invites", """{"user":"${Application.party.user!!.id}"}""")
        // The expected text names the inviting user, not the party.
        until("the invite notification") { notifications().any { it.extras.getString("android.text") == "Guest THER invited you to watch together" } }
    }

    @Test
    fun pushMessagesNotifyAndANewTokenReachesTheCore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // create() runs the service's onCreate, and get() hands back the instance, so its
        // callbacks can be called directly.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // a token that comes before the runtime is there waits for it
        service.onNewToken("token-1")
        // launch() comes after onNewToken, so the wait below shows that the early token was held
        // and handed over once the runtime started.
        launch()
        until("the token") { Application.application.fcm == "token-1" }

        // Wraps the string pairs in a Bundle and builds a RemoteMessage from it, the form the
        // service receives.
        fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        push("gcm.n.e" to "1", "gcm.n.title" to "Movie night", "gcm.n.body" to "Starts at eight")
        push("gcm.n.e" to "1", "gcm.n.title" to "Party", "gcm.n.body" to "Your friends are watching")
        // single() fails unless exactly one notification is showing, so the second push must
        // replace the first rather than add a second; its title and body are then checked.
        val shown = notifications().single()
        assertEquals("Party", shown.extras.getString("android.title"))
        assertEquals("Your friends are watching", shown.extras.getString("android.text"))
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        // a data-only message shows nothing
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!.cancelAll()
        // No notification keys at all, only data, so nothing may be posted after the cancelAll
        // above.
        push("party" to "p1")
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun anUnpaidVideoAsksForAnInterstitialThatNeverFills() {
        val party = otherParty()
        launch()
        Application.navigation.join_party_id(party.getString("id"))
        until("the services and the party") { Application.extractors.services.size == 2 && Application.party.joined }
        holdPlayer()
        Application.extractors.extract(backend.base + "/pages/samples/video/1")
        until("the video") { Application.party.video?.name == "Sample 1" }
        // Half a second more, so whatever the video's start sets off has run before the checks.
        run(500)
        // the ad service stand-in has no fill: nothing covers the video
        assertFalse(IntermissionState().displaying_interstitial)
        assertEquals("Sample 1", Application.party.video?.name)
    }

    @Test
    fun hotReloadFromTheDevelopmentServer() {
        launch()
        // The first runtime and its player are kept to be compared with after the reload.
        val first = CoreRuntime.runtime
        val player = Application.player.native.exoplayer
        // the developer's JS core on the development server, edited: one more file
        developmentCore("var edited_on_the_development_server = true;\n", { CoreRuntime.runtime !== first }) {
            // The second argument to developmentCore checks that CoreRuntime.runtime is a
            // different object from first; inside the block, the app must initialize again and
            // show its home.
            until("the app again") { Application.application.initialized && "Start Party" in texts() }
            // That global exists only in the edited core, so reading it proves the new code runs.
            assertEquals("true", js("String(edited_on_the_development_server)"))
            // The old runtime's ExoPlayer must be released rather than left running next to the
            // new one.
            until("the replaced runtime's player released") { player.isReleased }
        }
    }

    @Test
    fun nativesServeFetchStoreTimeAndSocket() {
        launch()
        // the party socket (WebSocket) is open, and services came over fetch
        until("the socket") { js("String(web_socket_state().joined)") == "true" && Application.extractors.services.isNotEmpty() }

        // timers and fetch from script
        js("""var fired = false; setTimeout(() => fired = true, 100);
            var fetched = null; fetch("${backend.base}/pages/samples").then((r) => r.text()).then((t) => fetched = t);""")
        until("the timer and the fetch") { js("String(fired)") == "true" && js("fetched")?.contains("Sample 3") == true }

        // localStorage keeps the settings in the app's preferences
        Application.settings.save_data = true
        // localStorage writes land in the "local_storage" shared preferences under the key
        // "settings"; the "" default keeps the !! from failing on a missing key, so a missing
        // write fails the contains check instead.
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("local_storage", Context.MODE_PRIVATE).getString("settings", "")!!
        assertTrue(stored, stored.contains("\"save_data\":true"))

        // the local HTTP server answers through the script's handler
        js("""var server = runtime_observables.HttpServer();
            server.connect(0, async (request) => ({status: 200, body: "seen " + request.method + " " + request.url, headers: {"content-type": "text/plain"}}));""")
        // Port 0 is passed to connect, so the address is only known once the server is listening.
        until("the server") { js("String(server.address)")!!.startsWith("http://localhost:") }
        val address = js("server.address")!!
        var answer: String? = null
        // execute() blocks, so the request runs on its own thread while the test thread stays free
        // to wait in until.
        thread { answer = OkHttpClient().newCall(Request.Builder().url("$address/hello").build()).execute().use { it.body!!.string() } }
        until("the answer") { answer != null }
        assertEquals("seen GET $address/hello", answer)
    }
}
