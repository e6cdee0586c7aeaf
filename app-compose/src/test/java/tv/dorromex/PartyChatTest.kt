package tv.dorromex

import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.compose.ComposeBackend
import stubs.compose.ComposeHosts
import stubs.compose.DevServer
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.state.ChatViewModel
import tv.dorromex.state.InviteViewModel
import tv.dorromex.state.PartyViewModel
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Two app clients pointed at the stub back-end: this JVM runs the app (Application and MainActivity
 * under Robolectric) and starts a party; a second JVM runs the same app as [PartyChatGuest], opens
 * the party's link, and the two see each other and chat.
 */
@RunWith(RobolectricTestRunner::class)
class PartyChatTest {
    private val backend = ComposeBackend(0).begin()
    private val dev = DevServer(0, java.io.File("src/main/js")).begin()
    private val hosts = (ComposeHosts.API + ComposeHosts.EXTRACTORS).associate { "host.$it" to backend.base } + ("host.192.168.1.10" to dev.base)

    @After
    fun close() {
        CoreRuntime.runtime?.close()
        CoreRuntime.runtime = null
        CoreRuntime.started = false
        hosts.keys.forEach { System.clearProperty(it) }
        backend.stop()
        dev.stop()
    }

    @Test
    fun twoClientsJoinOnePartySeeEachOtherAndChat() {
        hosts.forEach { (k, v) -> System.setProperty(k, v) }
        AppClient.launch(Intent.ACTION_MAIN, null)
        AppClient.until("the start") { Application.application.initialized }
        val party = PartyViewModel()
        party.join(null) // Start Party
        AppClient.until("the party") { party.joined }
        val invite = InviteViewModel()
        AppClient.until("the party's link") { invite.url.isNotEmpty() }

        // the other client: the same app in its own JVM, opening the link
        val log = File("target/party-chat-guest.log")
        val properties = System.getProperties().stringPropertyNames()
            .filter { it.startsWith("host.") || it.startsWith("http") || it.startsWith("robolectric.") || it == "java.library.path" }
            .map { "-D$it=${System.getProperty(it)}" }
        val guest = ProcessBuilder(listOf(File(System.getProperty("java.home"), "bin/java").path, "-Xmx2g", "-cp", System.getProperty("java.class.path")) +
            properties + listOf("-Dparty.link=${invite.url}", "org.junit.runner.JUnitCore", PartyChatGuest::class.java.name))
            .redirectErrorStream(true).redirectOutput(log).start()
        try {
            val chat = ChatViewModel()
            val me = Application.party.user!!.id
            // a busy machine starts the guest's JVM slowly: the wait lasts while the guest runs, whose own waits end it
            AppClient.until("the guest in the party", Int.MAX_VALUE, { log.readText().takeLast(3000) }) {
                check(guest.isAlive) { "the guest ended: " + log.readText().takeLast(3000) }
                party.users.size == 2 && party.users.any { it.user.id != me } && party.party_leader == me
            }
            val guestId = party.users.first { it.user.id != me }.user.id
            AppClient.until("the guest's message", 1500, { log.readText().takeLast(3000) }) {
                chat.messages.any { it.text == "hello from the guest" && it.user.id == guestId }
            }
            chat.chat("hello from the host")
            AppClient.until("the guest to see the answer", 1500, { log.readText().takeLast(3000) }) { !guest.isAlive && chat.messages.any { it.text == "hello from the host" } }
            assertEquals(log.readText().takeLast(3000), 0, guest.exitValue())
            assertEquals(listOf("hello from the guest", "hello from the host"), chat.messages.map { it.text })
        } finally {
            guest.destroyForcibly().waitFor(10, TimeUnit.SECONDS)
        }
    }
}

/**
 * The second client (not run by the plain `mvn test`; [PartyChatTest] starts it in its own JVM with
 * the host settings and `-Dparty.link`): the app opens the link, sees both members, says hello and
 * waits for the host's answer.
 */
@RunWith(RobolectricTestRunner::class)
class PartyChatGuest {
    @Test
    fun joinsByTheLinkAndChats() {
        AppClient.launch(Intent.ACTION_VIEW, Uri.parse(System.getProperty("party.link")))
        val party = PartyViewModel()
        AppClient.until("the join", 1200) { party.users.size == 2 && party.joined }
        val me = Application.party.user!!.id
        val host = party.users.first { it.user.id != me }.user.id
        assertEquals(host, party.party_leader)
        val chat = ChatViewModel()
        chat.chat("hello from the guest")
        AppClient.until("the host's answer", 1200) { chat.messages.any { it.text == "hello from the host" && it.user.id == host } }
        println("guest: " + chat.messages.map { it.user.name + ": " + it.text })
    }
}

/** One app client under Robolectric: MainActivity started as the system would, run on the main looper. */
private object AppClient {
    fun launch(action: String, data: Uri?) {
        Robolectric.buildActivity(MainActivity::class.java, Intent(action, data, RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup()
    }

    /** Lets the app run: the main looper's clock moves on while the servers answer in real time. */
    fun until(what: String, steps: Int = 600, detail: () -> String = { "" }, check: () -> Boolean) {
        repeat(steps) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what: " + CoreRuntime.runtime?.getExecutor(
            "JSON.stringify([runtime_observables.AppState().initialized_error, log_lines.slice(-20)])")?.executeString() + "\n" + detail())
    }
}
