/*
 * Drives the app's start from a fresh activity to the home screen, and through each way that start
 * can stop: a runtime error, a load error from an unreachable local API, a back-end minimum
 * version and a required action held for the user. Each test builds MainActivity itself or through
 * launch(), then polls the screen with until() while the stub back-end answers. Tests that change
 * the back-end or a host property restore it in a finally block, because every test in the class
 * shares the same servers and properties.
 */
package tv.dorromex.jobs

import android.content.Context
import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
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
import java.net.ServerSocket

/** Job 1, the boot: loading, the runtime and load errors with their retries, updates, required actions. */
@RunWith(RobolectricTestRunner::class)
class BootJobsTest : AppTest() {
    @Test
    fun loadsThenShowsHome() {
        // setup() is called directly instead of launch(), because launch() would wait for home and
        // the loading text must be read before the core finishes starting.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Read at once after setup, before any run(), so the main looper's clock has not moved on
        // and the loading screen is still up.
        assertTrue(texts().toString(), "Loading..." in texts())
        until("home with the services") {
            // Both halves must hold in the same poll: home can show before the extractor services
            // arrive, and the names are compared in order.
            texts().containsAll(listOf("Start Party", "Join", "Start Watching")) &&
                Application.extractors.services.map { it.name } == listOf("Sample Videos", "Members")
        }
    }

    @Test
    fun runtimeErrorOffersTryAgain() {
        launch()
        // The error is set straight on CoreRuntime after a good start; the screen is expected to
        // react to that field alone and show its message beside the title.
        CoreRuntime.error = IllegalStateException("V8 went away")
        until("the runtime error") { texts().containsAll(listOf("Unable to start runtime", "V8 went away")) }
        click("Try Again")
        // All three conditions are polled together because the home text alone does not prove the
        // error was cleared and the runtime initialized again.
        until("home again") { CoreRuntime.error == null && Application.application.initialized && "Start Party" in texts() }

        // in development, a core with a syntax error from the development server, then the file fixed
        developmentCore("var edit = {a: 1,, b: 2};\n", { texts().containsAll(listOf("Unable to start runtime", "SyntaxError: Unexpected token ','")) }) { file ->
            file.writeText("var edit = {a: 1, b: 2};\n")
            // The file was rewritten before this click, so the retry loads the fixed core from the
            // development server, which serves the edited directory until developmentCore's
            // finally block.
            click("Try Again")
            until("home on the fixed core") { CoreRuntime.error == null && Application.application.initialized && "Start Party" in texts() }
            // edit.b evaluates to 2 only if the rewritten 99-edit.js was loaded, so this shows the
            // retry ran the fixed file.
            assertEquals("2", js("String(edit.b)"))
        }
    }

    @Test
    fun loadErrorOffersToDisableLocalServices() {
        // Port 0 gets a free port from the system, and closing the socket at once leaves nothing
        // listening there, so connections to it fail.
        val dead = ServerSocket(0).use { it.localPort }
        // Points the local API host at that closed port; the finally block sets it back to the
        // back-end for the other tests.
        System.setProperty("host.api.local.dorromex.example", "http://127.0.0.1:$dead")
        try {
            // The settings go into the preferences file the app reads at start, with commit() so
            // they are written before the activity is built.
            RuntimeEnvironment.getApplication().getSharedPreferences("local_storage", Context.MODE_PRIVATE).edit()
                .putString("settings", """{"local_api":true}""").commit()
            controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            until("the load error") { "Unable to load" in texts() && "Disable Local Services" in texts() }
            // The button must turn local_api off and load again over the normal API host, which
            // the stub back-end answers.
            click("Disable Local Services")
            until("home over the normal API") { Application.application.initialized && "Start Party" in texts() }
            assertFalse(Application.settings.local_api)
        } finally {
            System.setProperty("host.api.local.dorromex.example", backend.base)
        }
    }

    @Test
    fun updateSuggested() {
        launch()
        Application.navigation.showing_is_update_suggested = true // Play's in-app update answer, which this machine can't give
        until("the suggestion") { "A new version of Tunely is available!" in texts() }
    }

    @Test
    fun theBackEndsMinimumVersionRequiresAnUpdate() {
        // Kept so the finally block can put the back-end's own minimum back.
        val minimum = backend.minimumVersion
        backend.minimumVersion = "26.10" // above this app's 26.2
        try {
            controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            until("the update dialog") { "Update Required" in texts() }
            click("Update Now")
            // Robolectric records the activity the click starts instead of opening it;
            // nextStartedActivity takes it off that queue.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("com.android.vending", intent.`package`)
        } finally {
            backend.minimumVersion = minimum
        }
    }

    @Test
    fun requiredActionOfTheBackEndOpensItsLink() {
        // a returning user: signed in before, the back-end holds a step for this user
        val uid = FirebaseAuth.getInstance().run { signInAnonymously(); currentUser!!.uid }
        // The action's link is the back-end's samples page, so following it can be checked by the
        // list it extracts.
        val page = backend.base + "/pages/samples"
        // Keyed by the uid signed in above, so the back-end holds this step for that user.
        backend.requiredActions[uid] = Json.parseToJsonElement(
            """{"title":"Sign in again","message":"Your session ended","actions":[{"title":"Open","url":"$page"}]}""").jsonObject
        try {
            launch()
            until("the required action") { "Your session ended" in texts() }
            click("Open")
            // The samples page is expected to give a first section of three items.
            until("the list the link opens") { Application.navigation.showing_list?.extraction?.sections?.get(0)?.items?.size == 3 && "Sample Videos" in texts() }
            // Opening the link also clears the required action from navigation.
            assertEquals(null, Application.navigation.showing_required_action)
        } finally {
            backend.requiredActions.remove(uid)
        }
    }
}
