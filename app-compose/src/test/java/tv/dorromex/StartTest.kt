package tv.dorromex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.compose.ComposeBackend
import stubs.compose.ComposeHosts
import stubs.compose.DevServer
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.state.ChatViewModel
import java.io.File
import java.time.Duration

/**
 * The start: MainActivity under Robolectric with the app's hosts pointed at the stub servers. The
 * app runs, shows its home screen, joins a party and chats; what the screen shows is saved as
 * app-compose/target/start-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h960dp-mdpi")
class StartTest {
    companion object {
        private lateinit var backend: ComposeBackend
        private lateinit var dev: DevServer

        @BeforeClass
        @JvmStatic
        fun servers() {
            backend = ComposeBackend(0).begin()
            dev = DevServer(0).begin()
            for (name in ComposeHosts.API + ComposeHosts.EXTRACTORS) System.setProperty("host.$name", backend.base)
            System.setProperty("host.192.168.1.10", dev.base)
            System.setProperty("host.pool.ntp.org", "127.0.0.1")
        }

        @AfterClass
        @JvmStatic
        fun stop() {
            backend.stop()
            dev.stop()
        }
    }

    private val http = OkHttpClient()
    private lateinit var activity: MainActivity

    @After
    fun close() {
        CoreRuntime.runtime?.close()
        CoreRuntime.runtime = null
        CoreRuntime.started = false
    }

    private fun call(method: String, path: String, body: String? = null): String {
        val request = Request.Builder().url(backend.base + path).header("authorization", "Bearer other")
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        return http.newCall(request).execute().use { it.body!!.string() }
    }

    /** Lets the app run: the main looper's clock moves on while the servers answer in real time. */
    private fun run(ms: Long) = repeat((ms / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }

    private fun until(what: String, check: () -> Boolean) {
        repeat(200) {
            run(50)
            if (check()) return
        }
        save("start-timed-out")
        throw AssertionError("timed out waiting for $what: " + texts() + " " + CoreRuntime.runtime?.getExecutor(
            "JSON.stringify([runtime_observables.AppState().initialized_error, runtime_observables.ExtractorState().services, log_lines])")?.executeString())
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }

    private fun texts(): List<String> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        return (content.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode.texts()
    }

    private fun save(name: String) {
        val view = activity.window.decorView
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 960)
        val bitmap = Bitmap.createBitmap(480, 960, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun startsOnHomeThenJoinsAPartyAndChats() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the home screen lists the back-end's services (as thumbnails) for the signed-in user
        until("the home screen with the services and the user") {
            "Start Watching" in texts() && Application.extractors.services.map { it.name } == listOf("Sample Videos", "Members") &&
                Application.party.user?.name?.startsWith("Guest ") == true
        }
        run(5000)
        save("start-1-home")

        val party = JSONObject(call("POST", "/v1/parties", "{}"))
        Application.navigation.join("https://share.example/" + party.getString("short_id"))
        until("the join") { JSONObject(call("GET", "/v1/parties/" + party.getString("id"))).getJSONArray("users").length() == 2 }
        run(1000)
        save("start-2-party")

        val chat = ChatViewModel()
        chat.chat("hello from the start")
        until("the sent message") { call("GET", "/v1/parties/${party.getString("id")}/chat").contains("hello from the start") }
        Application.application.native.open_chat()
        run(2000)
        save("start-3-chat")
        println("JS core log: " + CoreRuntime.runtime!!.getExecutor("JSON.stringify(log_lines)").executeString())
    }
}
