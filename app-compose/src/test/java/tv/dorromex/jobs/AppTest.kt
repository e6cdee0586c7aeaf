package tv.dorromex.jobs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Choreographer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.MediaType.Companion.toMediaType
import androidx.compose.ui.text.AnnotatedString
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.compose.ComposeBackend
import stubs.compose.ComposeHosts
import stubs.compose.DevServer
import tv.dorromex.Application
import tv.dorromex.MainActivity
import tv.dorromex.runtime.CoreRuntime
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The app as it starts: MainActivity under Robolectric (tv.dorromex.Application, the JS core, app())
 * with its hosts pointed at the stub back-end and development server, which run on free ports for
 * the class. Jobs are driven through the screen's own buttons or the view models the screens call.
 */
abstract class AppTest {
    companion object {
        lateinit var backend: ComposeBackend
        lateinit var dev: DevServer

        @BeforeClass
        @JvmStatic
        fun servers() {
            backend = ComposeBackend(0).begin()
            dev = DevServer(0, java.io.File("src/main/js")).begin() // serves the JS core as app.js
            for (name in ComposeHosts.API + ComposeHosts.EXTRACTORS) System.setProperty("host.$name", backend.base)
            System.setProperty("host.192.168.1.10", dev.base)
            System.setProperty("host.pool.ntp.org", "127.0.0.1")
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            backend.stop()
            dev.stop()
        }
    }

    private val http = OkHttpClient()
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    /**
     * Compose's main-thread dispatcher lives for the process and keeps the Choreographer of the first
     * test; Robolectric gives each test a new one and drops the messages queued at a test's end, so
     * each test points the dispatcher at its own Choreographer and clears the turns it lost.
     */
    @Before
    fun reviveComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val choreographer = Choreographer.getInstance()
        fun set(target: Any, name: String, value: Any) =
            target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
        set(dispatcher, "choreographer", choreographer)
        set(dispatcher, "scheduledFrameDispatch", false)
        set(dispatcher, "scheduledTrampolineDispatch", false)
        set(dispatcher.frameClock, "choreographer", choreographer)
    }

    @After
    fun closeRuntime() {
        runCatching { Application.player.native.exoplayer.release() } // its events would reach the closed runtime
        CoreRuntime.runtime?.close()
        CoreRuntime.runtime = null
        CoreRuntime.started = false
        CoreRuntime.refreshed = MutableSharedFlow() // the next test's observables rebind only to its own runtime
        // as in a new process, what waits for initialized() waits for the next test's runtime
        CoreRuntime::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, CompletableDeferred<Unit>())
        FirebaseAuth.getInstance().signOut() // the next test starts as a new user
    }

    /** Launches MainActivity and waits for the signed-in home screen. */
    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        until("the start") { Application.application.initialized }
        until("home") { "Start Party" in texts() }
        return activity
    }

    /**
     * Robolectric's audio output takes a whole tone at once, so ExoPlayer would report each party
     * video ended (and the app stop it) as it starts; the tests that follow a video release it first.
     */
    fun holdPlayer() = Application.player.native.exoplayer.release()

    /** A call of another client (token [who]) to the back-end. */
    fun call(method: String, path: String, body: String? = null, who: String = "other"): String {
        val request = Request.Builder().url(backend.base + path).header("authorization", "Bearer $who")
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        return http.newCall(request).execute().use { it.body!!.string() }
    }

    /** Another client's new party, as JSON. */
    fun otherParty(who: String = "other") = JSONObject(call("POST", "/v1/parties", "{}", who))

    fun js(script: String): String? = CoreRuntime.runtime!!.getExecutor(script).executeString()

    /** Lets the app run: the main looper's clock moves on while the servers answer in real time. */
    fun run(ms: Long) = repeat((ms / 50).toInt().coerceAtLeast(1)) {
        // Compose's own sender of state changes runs once per process, and a test's end can drop its turn
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }

    /**
     * Development on, and the development server's core with one more file, 99-edit.js holding [edit],
     * hot reloaded until [reloaded]; then [steps] with that file; the core's own files again after.
     */
    fun developmentCore(edit: String, reloaded: () -> Boolean, steps: (File) -> Unit) {
        val edited = Files.createTempDirectory("app-js").toFile()
        File("src/main/js").copyRecursively(edited)
        File(edited, "99-edit.js").writeText(edit)
        dev.js = edited
        try {
            Application.settings.development = true // the monitor connects once development is on
            until("the reload") {
                dev.reload("app.js")
                run(300)
                reloaded()
            }
            steps(File(edited, "99-edit.js"))
        } finally {
            dev.js = File("src/main/js")
        }
    }

    fun until(what: String, check: () -> Boolean) {
        val alerts = LinkedHashSet<String>()
        repeat(300) {
            run(50)
            runCatching { Application.graph.alert.alert?.message }.getOrNull()?.let { alerts.add(it) }
            if (runCatching(check).getOrDefault(false)) return
        }
        val windows = runCatching { windows().map { it.javaClass.simpleName } }.getOrNull()
        throw AssertionError("timed out waiting for $what: alerts $alerts, video ${runCatching { Application.party.video?.name }.getOrNull()}, " +
            "screen ${runCatching { texts() }.getOrNull()} $windows, log " + runCatching { js("JSON.stringify(log_lines.slice(-15))") }.getOrNull())
    }

    // --- what the screen shows (every window: the activity, dialogs, popups) ---

    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>).filterIsInstance<View>()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun roots(): List<SemanticsNode> {
        val views = windows()
        val out = ArrayList<SemanticsNode>()
        fun walk(v: View) {
            if (v is ViewRootForTest) {
                v.measureAndLayoutForTest() // what a frame on a device does: lazy lists and new screens are placed
                out.add(v.semanticsOwner.unmergedRootSemanticsNode)
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // the top window (a dialog, a menu) first
        for (v in views.toList().reversed()) if (v is View && v.isAttachedToWindow) walk(v)
        return out
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }

    fun texts(): List<String> = roots().flatMap { it.texts() }

    /** Clicks the innermost clickable element that shows [text]. */
    fun click(text: String) {
        fun find(node: SemanticsNode): SemanticsNode? {
            for (child in node.children) find(child)?.let { return it }
            return if (SemanticsActions.OnClick in node.config && text in node.texts()) node else null
        }
        val node = roots().firstNotNullOfOrNull { find(it) } ?: throw AssertionError("no button \"$text\" in " + texts())
        node.config[SemanticsActions.OnClick].action!!.invoke()
        run(200)
    }

    /** Flips the switch that follows the label [label]. */
    fun toggle(label: String) {
        fun switch(node: SemanticsNode): SemanticsNode? =
            if (SemanticsProperties.ToggleableState in node.config) node else node.children.firstNotNullOfOrNull { switch(it) }
        fun find(node: SemanticsNode): SemanticsNode? {
            for (child in node.children) find(child)?.let { return it }
            val at = node.children.indexOfFirst { label in it.texts() }
            return if (at < 0) null else node.children.drop(at).firstNotNullOfOrNull { switch(it) }
        }
        val node = roots().firstNotNullOfOrNull { find(it) } ?: throw AssertionError("no switch \"$label\" in " + texts())
        node.config[SemanticsActions.OnClick].action!!.invoke()
        run(200)
    }

    /** Every element on the screen, in order. */
    fun nodes(): List<SemanticsNode> {
        val nodes = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) { nodes.add(node); node.children.forEach { walk(it) } }
        roots().forEach { walk(it) }
        return nodes
    }

    /** Clicks the button just before the scrub bar (the last slider, after the volume): the player's next button. */
    fun clickBeforeSlider() {
        val nodes = nodes()
        val slider = nodes.indexOfLast { SemanticsActions.SetProgress in it.config }
        val node = nodes.take(slider.coerceAtLeast(0)).lastOrNull { SemanticsActions.OnClick in it.config } ?: throw AssertionError("no button before a slider in " + texts())
        node.config[SemanticsActions.OnClick].action!!.invoke()
        run(200)
    }

    /** Types [text] into the text field that shows the placeholder [hint]. */
    fun type(hint: String, text: String, submit: Boolean = false) {
        fun find(node: SemanticsNode): SemanticsNode? {
            if (SemanticsActions.SetText in node.config &&
                (node.texts().any { it.startsWith(hint) } || node.config.getOrNull(SemanticsProperties.EditableText)?.text == hint ||
                    (hint == "password" && SemanticsProperties.Password in node.config))) return node
            return node.children.firstNotNullOfOrNull { find(it) }
        }
        val node = roots().firstNotNullOfOrNull { find(it) } ?: throw AssertionError("no field \"$hint\" in " + texts())
        node.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        if (submit) node.config[SemanticsActions.OnImeAction].action!!.invoke()
        run(200)
    }

    /** What the back-end pushes to another client [who] over its WebSocket. */
    fun listen(who: String = "other"): List<String> {
        val got = CopyOnWriteArrayList<String>()
        http.newWebSocket(Request.Builder().url(backend.base.replace("http", "ws") + "/v1/ws?token=$who").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { got.add(text) }
        })
        return got
    }
}
