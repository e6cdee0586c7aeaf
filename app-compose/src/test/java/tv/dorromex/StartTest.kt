/*
 * Drives one scripted session: start MainActivity, wait for the home screen, create a party
 * directly through the stub back-end's API, join it by its short link, send a chat message and
 * open the chat. A 480×960 screenshot is saved after each stage. The waits check the back-end's
 * own view of the party and chat rather than the screen.
 */
package tv.dorromex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tv.dorromex.jobs.AppTest
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.state.ChatViewModel
import java.io.File

/**
 * The start: MainActivity under Robolectric with the app's hosts pointed at the stub servers. The
 * app runs, shows its home screen, joins a party and chats; what the screen shows is saved as
 * app-compose/target/start-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h960dp-mdpi")
class StartTest : AppTest() {
    private fun save(name: String) {
        val view = activity.window.decorView
        // Measures and lays out the decor view at exactly 480×960 pixels, which matches the
        // w480dp-h960dp-mdpi config where 1dp is 1px, so the bitmap is filled edge to edge.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 960)
        val bitmap = Bitmap.createBitmap(480, 960, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; if target does not exist, outputStream
        // throws.
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun startsOnHomeThenJoinsAPartyAndChats() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // the home screen lists the back-end's services (as thumbnails) for the signed-in user
        until("the home screen with the services and the user") {
            "Start Watching" in texts() && Application.extractors.services.map { it.name } == listOf("Sample Videos", "Members") &&
                Application.party.user?.name?.startsWith("Guest ") == true
        }
        run(5000)
        save("start-1-home")

        // The server creates the party directly, not the app; only the join goes through the app's
        // navigation.
        val party = JSONObject(call("POST", "/v1/parties", "{}"))
        Application.navigation.join("https://share.example/" + party.getString("short_id"))
        // The join counts as done once the server lists two users for the party.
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
