/*
 * Covers a party from the inside: starting and leaving one, joining another client's party through
 * the join dialog or a link intent, the invite and link views, chat with its unread mark, typing
 * and sending, and the microphone and camera with their permission flows and the camera's premium
 * gate. Tests act partly through the screen with click() and type() and partly through the view
 * models those buttons call. Results are checked against both the app's state and the stub
 * back-end, read with call() or watched as another client through listen(). members() counts a
 * party's users on the back-end, and startParty() launches and waits for a started party with
 * voice ready.
 */
package tv.dorromex.jobs

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.dorromex.Application
import tv.dorromex.state.ApplicationViewModel
import tv.dorromex.state.ChatState
import tv.dorromex.state.PartyHeaderViewModel
import tv.dorromex.state.PartyViewModel
import unnamed.extractUrls

/** Jobs 3 (party), 4 (chat) and 5 (voice and camera, their permissions, the premium camera gate). */
@RunWith(RobolectricTestRunner::class)
class PartyJobsTest : AppTest() {
    /**
     * Reads the party as the default other client and counts its users array: 1 when only this app
     * is in a party it started, 2 when this app joined another client's party.
     */
    private fun members(id: String) = JSONObject(call("GET", "/v1/parties/$id")).getJSONArray("users").length()

    private fun startParty() {
        launch()
        click("Start Party")
        // Voice must be ready too, since the tests act on Application.voice right after.
        until("the started party") { Application.party.joined && Application.voice.voice != null }
    }

    @Test
    fun startPartyHeaderSettingsAndHangUp() {
        startParty()
        val id = Application.party.id!!
        // Only the app's own user is in a party it started.
        assertEquals(1, members(id))
        assertTrue(PartyHeaderViewModel().visible)

        // the header's settings button, then back
        PartyViewModel().open_settings()
        // Setting the field to null closes the settings screen directly, without a back press.
        until("the settings screen") { Application.navigation.showing_settings_view != null && "Delete Profile" in texts() }
        Application.navigation.showing_settings_view = null

        // hang up: Play is asked for its review prompt
        PartyViewModel().hangup()
        until("the hang-up") { !Application.party.joined && "Start Party" in texts() }
        // With no store on this machine the review request fails, and the core logs that code in
        // log_lines, which shows the request was made.
        until("Play's answer to the review request (no Play Store here)") { js("JSON.stringify(log_lines)")!!.contains("PLAY_STORE_NOT_FOUND") }
        // Read with the app user's own token; a null party field means the back-end has recorded
        // the hang-up as well.
        until("the back-end's hang-up") { JSONObject(call("GET", "/v1/users/me", who = Application.party.user!!.id)).isNull("party") }
        assertEquals(null, Application.voice.voice)
    }

    @Test
    fun joinsByTheJoinDialogAndByDeepLink() {
        val party = otherParty()
        launch()
        click("Join")
        until("the join dialog") { "Join Party" in texts() }
        // The hint is the field's placeholder; the text is a share link with the party's short id,
        // which the dialog must resolve to the full party id.
        type("party.example/123456", "https://share.example/" + party.getString("short_id"))
        click("Join")
        // Two members: the other client that made the party and this app.
        until("the join by link") { Application.party.id == party.getString("id") && members(party.getString("id")) == 2 }
        PartyViewModel().hangup()
        until("the hang-up") { !Application.party.joined }

        // a share link opened from outside joins that party
        val next = otherParty("third")
        // newIntent hands the link to the running activity, as the system would for a view intent,
        // without building the activity again.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/" + next.getString("short_id"))))
        until("the join by link") { Application.party.id == next.getString("id") && members(next.getString("id")) == 2 }
    }

    @Test
    fun inviteAndLinkViewsCopyAndShare() {
        startParty()
        val url = "https://share.example/" + Application.party.short_id

        // the party's link button, the last of the members' row, shares the link through the system's chooser
        fun clickable(node: SemanticsNode): List<SemanticsNode> =
            (if (SemanticsActions.OnClick in node.config) listOf(node) else emptyList()) + node.children.flatMap { clickable(it) }
        // The members' row is taken to be the node with a horizontal scroll range, and it only
        // appears once the party screen is laid out.
        until("the members' row") { nodes().any { SemanticsProperties.HorizontalScrollAxisRange in it.config } }
        val members = nodes().first { SemanticsProperties.HorizontalScrollAxisRange in it.config }
        // The last clickable node inside that row is the party's link button.
        clickable(members).last().config[SemanticsActions.OnClick].action!!.invoke()
        // shared() takes the next started activity, requires it to be a chooser and unwraps the
        // intent inside to read the shared text.
        fun shared() = shadowOf(activity).nextStartedActivity.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
            .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals(url, shared())

        // the chat's Invite opens the invite view: its link is copied and shared; Link shows the short id
        Application.application.native.open_chat()
        until("the chat") { "Invite" in texts() }
        click("Invite")
        until("the invite view") { "Invite Friends" in texts() && url in texts() }
        click("Copy")
        until("the copied note") { "Link copied" in texts() }
        // The copied text is read back from the system clipboard, not only from the note on
        // screen.
        assertEquals(url, activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        click("Share")
        assertEquals(url, shared())
        click("Link")
        // The link view shows the short id by itself, not the whole URL.
        until("the link view") { "Party Link" in texts() && Application.party.short_id in texts() }
    }

    @Test
    fun chatSendsTypesCountsUnreadAndFindsLinks() {
        val party = otherParty()
        // Listening starts before launch so none of the back-end's pushes to the other client,
        // such as the typing event, are missed.
        val other = listen()
        launch()
        Application.navigation.join_party_id(party.getString("id"))
        until("the join") { Application.party.joined && members(party.getString("id")) == 2 }

        // a message while the chat is hidden is unread, and shows once the chat opens
        call("POST", "/v1/parties/${party.getString("id")}/chat", """{"text":"come to hearo://party/${party.getString("id")}"}""")
        // The other client posted while the chat was closed, so the unread mark must come on.
        until("the unread mark") { ApplicationViewModel().show_chat_is_unread }
        Application.application.native.open_chat()
        // Opening the chat clears unseen, and the message shows in full.
        until("the chat") { !ChatState().unseen && "Send Party Message" in texts() }
        assertTrue("come to hearo://party/" + party.getString("id") in texts())
        // extractUrls finds the party link in the message text as one URL, the same as the one
        // shown.
        assertEquals(listOf("hearo://party/" + party.getString("id")), extractUrls("come to hearo://party/${party.getString("id")}").map { it.url })

        // typing in the field tells the others; their typing shows here
        type("Send Party Message", "hi")
        // Typing in the field makes the app send a typing event, which the back-end relays to the
        // other client's socket.
        until("the typing sent") { other.any { it.contains("\"typing\"") } }
        call("POST", "/v1/parties/${party.getString("id")}/typing", "{}")
        // The other client's typing call is relayed back and shown under its guest name.
        until("the typing shown") { "Guest THER is typing…" in texts() }

        // the send button, next to the field
        type("hi", "hi back") // the field still holds "hi"
        // The send button is found as the first clickable node after the first text field, in
        // screen order.
        val nodes = nodes()
        nodes.drop(nodes.indexOfFirst { SemanticsActions.SetText in it.config } + 1).first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // The message must reach both the other client's socket and this screen.
        until("the relayed message") { other.any { it.contains("hi back") } && "hi back" in texts() }
    }

    @Test
    fun microphoneAndCameraPermissionsAndThePremiumGate() {
        startParty()
        // One view model is kept for the whole test so its voice and camera flags are read from
        // the same instance.
        val header = PartyHeaderViewModel()
        val app = shadowOf(RuntimeEnvironment.getApplication())

        // the microphone asks for its permission; a refusal shows the permission dialog next time
        header.toggle_voice()
        // The first toggle asks the system for the record audio permission.
        assertTrue(Manifest.permission.RECORD_AUDIO in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // The denial is handed to the activity directly, as the system's answer would be, so the
        // next toggle sees a refused permission.
        activity.onRequestPermissionsResult(23, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        header.toggle_voice()
        // After a refusal, the second toggle opens the dialog instead of asking again.
        until("the microphone dialog") { Application.navigation.showing_microphone_denied_dialog && "Open Settings" in texts() }
        click("Open Settings")
        // Open Settings starts the app's details page in the system settings and closes the
        // dialog.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertFalse(Application.navigation.showing_microphone_denied_dialog)

        // granted, the microphone goes on
        app.grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Granting through the shadow makes the permission check pass; the result then lets the
        // app turn the microphone on.
        activity.onRequestPermissionsResult(23, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        until("the microphone on") { Application.voice.microphone && header.voice }

        // the camera is premium: an unpaid party gets the paywall
        header.toggle_camera()
        // Without premium, the camera toggle only raises the paywall.
        until("the paywall") { Application.navigation.showing_subscription_dialog }
        assertFalse(Application.voice.camera)
        Application.navigation.showing_subscription_dialog = false

        // a premium party (its leader paid) asks for the camera permission, then turns it on
        backend.premiumUsers.add(Application.party.user!!.id)
        // This call, made as the other client, changes the party on the back-end, after which the
        // app is expected to read premium_party as true.
        call("POST", "/v1/parties/${Application.party.id}/join", "{}")
        until("the premium party") { Application.party.entitlements?.premium_party == true }
        header.toggle_camera()
        // The first camera toggle on a premium party asks for the permission; the second, after
        // the grant, turns the camera on.
        assertTrue(Manifest.permission.CAMERA in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        app.grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(24, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        header.toggle_camera()
        until("the camera on") { Application.voice.camera && header.camera }

        // the own voice tile's menu item "Mute microphone" (the menu is a popup)
        Application.voice.native_toggleMicrophone()
        // The menu item calls native_toggleMicrophone, which must turn off both the voice state
        // and the header's flag.
        until("the microphone off") { !Application.voice.microphone && !header.voice }
    }
}
