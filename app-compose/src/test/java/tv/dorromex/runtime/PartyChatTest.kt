package tv.dorromex.runtime

import android.os.Looper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.compose.ComposeBackend
import stubs.compose.ComposeHosts
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.state.ChatViewModel
import tv.dorromex.state.EnvironmentState
import tv.dorromex.state.Graph
import tv.dorromex.state.Kronos
import tv.dorromex.state.SoundsNative
import com.lyft.kronos.KronosClock
import com.lyft.kronos.KronosTime

/**
 * The JS core joins a party through the stub back-end and chats with another member: the app's
 * runtime (CoreRuntime with its natives) is one client, the other speaks HTTP to the back-end.
 */
@RunWith(RobolectricTestRunner::class)
class PartyChatTest {
    private val backend = ComposeBackend(0).begin()
    private val http = OkHttpClient()

    @After
    fun close() {
        CoreRuntime.runtime?.close()
        CoreRuntime.runtime = null
        backend.stop()
    }

    private fun call(method: String, path: String, body: String? = null): String {
        val request = Request.Builder().url(backend.base + path).header("authorization", "Bearer other")
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        return http.newCall(request).execute().use { it.body!!.string() }
    }

    private fun js(script: String) = CoreRuntime.runtime!!.getExecutor(script).executeString()

    private fun until(what: String, check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what: " + js("JSON.stringify([runtime_observables.AppState().initialized_error, log_lines])"))
    }

    @Test
    fun joinsAPartyAndChatsThroughTheBackend() {
        // what Application.onCreate sets up, with a local clock in place of the NTP one
        val app = RuntimeEnvironment.getApplication()
        Application.context = app
        Application.state = EnvironmentState(app)
        Kronos.kronosClock = LocalClock
        SoundsNative.initialize()
        val rt = CoreRuntime.initializedRuntime()
        rt.globalObject.set("runtime_hosts", ComposeHosts.lines(backend.base))
        rt.evaluate("app.js", Application.context.resources.openRawResource(R.raw.bundle).use { it.readBytes() }, true)
        val graph = Graph()
        Application.graph = graph
        until("the start") { js("String(runtime_observables.AppState().initialized)") == "true" }

        val party = JSONObject(call("POST", "/v1/parties", "{}"))
        graph.navigation!!.join("https://share.example/" + party.getString("short_id"))
        until("the join") { JSONObject(call("GET", "/v1/parties/" + party.getString("id"))).getJSONArray("users").length() == 2 }

        val chat = ChatViewModel()
        call("POST", "/v1/parties/${party.getString("id")}/chat", """{"text":"hello"}""")
        until("the relayed message") { chat.messages.any { it.text == "hello" } }

        chat.chat("hi back")
        until("the sent message") { call("GET", "/v1/parties/${party.getString("id")}/chat").contains("hi back") }
        val messages = JSONArray(call("GET", "/v1/parties/${party.getString("id")}/chat"))
        assertEquals(listOf("hello", "hi back"), (0 until messages.length()).map { messages.getJSONObject(it).getString("text") })
        until("the sent message in the chat") { chat.messages.map { it.text } == listOf("hello", "hi back") }
    }
}

/** The device clock as the shared clock (the test makes no NTP call). */
private object LocalClock : KronosClock {
    override fun getCurrentTimeMs() = System.currentTimeMillis()
    override fun getElapsedTimeMs() = System.nanoTime() / 1_000_000
    override fun getCurrentNtpTimeMs(): Long? = null
    override fun getCurrentTime() = KronosTime(System.currentTimeMillis(), null)
    override fun sync() = true
    override fun syncInBackground() {}
    override fun shutdown() {}
}
