/*
 * Exercises the home screen's jobs through the same view models and calls its tiles and menus
 * make: opening a service's list and playing from it, the continue-watching row built from the
 * back-end's history, recent users from past parties, and the premium card's paywall. Each test
 * launches to home, changes state through the app or through call() as another client, then polls
 * with until() until the screen text and the app or back-end state agree.
 */
package tv.dorromex.jobs

import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.dorromex.Application
import tv.dorromex.state.ContinueWatchingViewModel
import tv.dorromex.state.PartyViewModel
import tv.dorromex.state.RecentUserState

/** Job 2, home: services, opening one, continue watching, recent users, the premium card. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : AppTest() {
    /**
     * A tile's URL is looked up by service name, so both services must have arrived first; two is
     * the number the stub back-end offers.
     */
    private fun services() = until("the services") { Application.extractors.services.size == 2 }

    @Test
    fun opensAServiceListAndPlaysAVideo() {
        launch()
        services()
        // Released so the first video is not reported ended as it starts, which would stop the
        // party this test checks.
        holdPlayer()
        // a service tile's tap
        Application.extractors.extract(Application.extractors.services.first { it.name == "Sample Videos" }.url)
        until("the service's list") { Application.navigation.showing_list?.extraction != null && "Sample Videos" in texts() }
        // a list row's tap
        val item = Application.navigation.showing_list!!.extraction!!.sections[0].items[0]
        // Extracting a video URL is expected to join a new party with that video and close the
        // list.
        Application.extractors.extract(item.url!!)
        until("the video in a new party") { Application.party.joined && Application.party.video?.name == "Sample 1" && Application.navigation.showing_list == null }
        // Checked on the back-end too, read as another client, so the video is known to have
        // reached the server and not only the app's state.
        until("the video in the back-end's party") { JSONObject(call("GET", "/v1/parties/" + Application.party.id)).getJSONObject("video").getString("name") == "Sample 1" }
    }

    @Test
    fun continueWatchingListsUnfinishedVideosAndOpensTheHistory() {
        launch()
        val me = Application.party.user!!.id
        val base = backend.base
        // Posted with this user's own token: offset 1 of duration 4 is unfinished, while the next
        // entry's offset 4 of duration 4 is at the end.
        call("POST", "/v1/users/me/history", """{"item":{"type":"video","url":"$base/pages/samples/video/2","name":"Sample 2"},"offset":1,"duration":4}""", me)
        call("POST", "/v1/users/me/history", """{"item":{"type":"video","url":"$base/pages/samples/video/3","name":"Sample 3"},"offset":4,"duration":4}""", me)
        // The history was written to the back-end directly, so the row is reloaded to pick it up.
        Application.extractors.reload_continue_watching(true)
        // a finished video is not offered again
        until("continue watching") { "Continue Watching" in texts() && ContinueWatchingViewModel().videos.map { it.name } == listOf("Sample 2") }
        ContinueWatchingViewModel().open_history()
        // The history lists both entries, including the finished one that continue watching leaves
        // out.
        until("the history") { "Watch History" in texts() && Application.navigation.showing_history!!.videos.size == 2 }
    }

    @Test
    fun recentUsersJoinInviteAndRemove() {
        // The friend's party exists before launch so its id can be joined right away.
        val party = otherParty("friend")
        launch()
        Application.navigation.join_party_id(party.getString("id"))
        until("the join") { Application.party.joined }
        // After leaving, the friend from that party is expected among the recent users on home.
        PartyViewModel().hangup()
        until("the recent friend") { "Recent Users" in texts() && RecentUserState().users.any { it.user.id == "friend" } }

        // the tile's menu (a popup, which Robolectric's paused clock can't let settle) calls these
        Application.navigation.join_party_id(RecentUserState().users[0].user.party!!.id)
        // Joining by the party id stored on the recent user lands in the friend's party again.
        until("the join from the menu") { Application.party.id == party.getString("id") }
        PartyViewModel().hangup()
        until("the hang-up") { !Application.party.joined && "Recent Users" in texts() }

        Application.party.invite("friend")
        // Read from the friend's inbox with the friend's token; exactly one invite is expected.
        until("the invite") { JSONObject(call("GET", "/v1/users/me/inbox", who = "friend")).getJSONArray("invited_me").length() == 1 }

        PartyViewModel().hangup()
        until("the hang-up") { !Application.party.joined && "Recent Users" in texts() }
        // Removal must both empty the recent users and drop the section title from home.
        Application.party.remove_recent("friend")
        until("the removal") { RecentUserState().users.isEmpty() && "Recent Users" !in texts() }
    }

    @Test
    fun premiumCardOpensTheUnpaidPaywall() {
        launch()
        // The unpaid entitlements must be loaded first, since the premium card's click is looked
        // up by its text.
        until("the unpaid entitlements") { Application.party.entitlements?.premium_user == false }
        click("Go Premium")
        // The paywall can only show its no-purchases message here.
        until("the paywall") { "Purchases are not available." in texts() }
        click("Close")
        until("home") { !Application.navigation.showing_subscription_dialog && "Start Party" in texts() }
        // Closing the paywall leaves the entitlements unpaid.
        assertTrue(Application.party.entitlements?.premium_user == false)
    }
}
