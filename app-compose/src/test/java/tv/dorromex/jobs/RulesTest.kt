/*
 * Checks the refusals and edge paths the jobs rely on: an empty name, a pause from a guest when
 * shared controls are off, join links that point to an ended party, an app link or a web page,
 * chat with no party, and settings that survive a new runtime. Each refusal is checked by its
 * message on screen and, where the back end holds the state, by reading it back to show that
 * nothing changed.
 */
package tv.dorromex.jobs

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.dorromex.Application
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.state.ChatViewModel
import tv.dorromex.state.PlayerControlsViewModel

/** The rules and error paths the jobs rest on, and a harmless mistake the app checks for. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {
    @Test
    fun anEmptyNameIsRefused() {
        launch()
        val name = Application.party.user!!.name
        Application.party.update_user_name("   ") // what the settings' name field sends
        until("the refusal") { "Your name can't be empty." in texts() }
        // The back end still holds the old name, so the blank one was refused before it was saved.
        assertEquals(name, JSONObject(call("GET", "/v1/users/me", who = Application.party.user!!.id)).getString("name"))
    }

    @Test
    fun withoutSharedControlsOnlyTheHostControlsTheVideo() {
        val party = otherParty()
        val id = party.getString("id")
        // The party already plays Sample 1 unpaused (paused is null) before the app joins.
        call("POST", "/v1/parties/$id/sync", """{"video":{"url":"${backend.base}/pages/samples/video/1","name":"Sample 1"},"sync":{"started":1,"paused":null}}""")
        call("PATCH", "/v1/parties/$id/settings", """{"shared_controls":false}""")
        launch()
        Application.navigation.join_party_id(id)
        until("the party's video") { Application.party.video?.name == "Sample 1" }
        assertFalse(PlayerControlsViewModel().show_buttons)
        Application.party.pause()
        until("the refusal") { "Only the host can control the video in this party." in texts() }
        // paused is still null on the back end, so the guest's pause never took effect.
        assertEquals(true, JSONObject(call("GET", "/v1/parties/$id")).getJSONObject("sync").isNull("paused"))
    }

    @Test
    fun joinTellsPartyLinksFromPagesAndEndedParties() {
        val party = otherParty()
        launch()
        Application.navigation.join("https://share.example/nosuch")
        until("the ended party") { "This party does not exist anymore." in texts() }
        Application.navigation.join("hearo://party/" + party.getString("id") + "/")
        until("the join by app link") { Application.party.id == party.getString("id") }
        // A web page opens the extractors' list and leaves the party joined through the app link
        // unchanged.
        Application.navigation.join(backend.base + "/pages/samples") // a web page is for the extractors
        until("the page's list") { Application.navigation.showing_list != null }
        assertEquals(party.getString("id"), Application.party.id)
    }

    @Test
    fun chatNeedsAParty() {
        launch()
        ChatViewModel().chat("hello?")
        until("the refusal") { "Join a party to chat." in texts() }
    }

    @Test
    fun settingsOutliveTheRuntime() {
        launch()
        Application.settings.show_avatars = false
        // The new runtime must read the settings back from storage; show_avatars stays false, and
        // autojoin, never changed here, still reads true.
        CoreRuntime.initialize() // a new runtime, as Try Again or a hot reload make
        run(500)
        until("the app again") { Application.application.initialized }
        assertFalse(Application.settings.show_avatars)
        assertEquals(true, Application.settings.autojoin)
    }
}
