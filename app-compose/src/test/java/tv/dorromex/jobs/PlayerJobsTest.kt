package tv.dorromex.jobs

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.media3.common.C
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.dorromex.Application
import tv.dorromex.state.Edit
import tv.dorromex.state.HistoryState
import tv.dorromex.state.PlayerViewModel
import tv.dorromex.state.TextTrack
import tv.dorromex.state.Video

/** Jobs 6 (the synced player) and 7 (the watch history). */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest : AppTest() {
    private fun sample(n: Int) = backend.base + "/pages/samples/video/$n"

    private fun play(n: Int) {
        until("the services") { Application.extractors.services.size == 2 }
        Application.extractors.extract(sample(n))
        until("sample $n in the party") { Application.party.video?.name == "Sample $n" }
        until("the player") { PlayerViewModel().visible }
    }

    /**
     * The app joins another's party: its leader would end the party's video once the player reports
     * the end, which Robolectric's audio output reaches at once.
     */
    private fun launchInAParty() {
        val party = otherParty()
        launch()
        Application.navigation.join_party_id(party.getString("id"))
        until("the party") { Application.party.joined }
        holdPlayer()
    }

    private fun sync() = JSONObject(call("GET", "/v1/parties/" + Application.party.id)).getJSONObject("sync")

    @Test
    fun playPauseSeekScrubNextErrorRetryAndFullscreen() {
        launchInAParty()
        play(1)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation) // a video may rotate

        Application.party.pause()
        until("paused") { Application.party.sync?.paused != null && !sync().isNull("paused") && PlayerViewModel().paused }
        Application.party.position(0.25 * 4) // the scrub bar at a quarter: within the intro, however late the pause came
        until("the intro") { Application.party.sync?.paused == 1.0 && sync().optDouble("paused") == 1.0 }
        // the paused player stays; what it reports lies within the intro, whose skip goes to its end
        Application.extractors.playback(Application.party.sync!!.paused!!, 4.0)
        until("the skip button") { "Skip" in texts() && Application.party.sync?.paused != null }
        click("Skip")
        // the app's own sync as well as the back-end's: the seek and the scrub start from the app's
        until("the skip") { Application.party.sync?.paused == 2.0 && sync().optDouble("paused") == 2.0 && "Skip" !in texts() }
        Application.party.seek(+10.0) // the forward button
        until("the seek") { Application.party.sync?.paused == 12.0 && sync().optDouble("paused") == 12.0 }
        Application.party.position(0.5 * 4) // the scrub bar at half of the 4 s video
        until("the scrub") { Application.party.sync?.paused == 2.0 && sync().optDouble("paused") == 2.0 }
        Application.party.resume()
        until("playing") { sync().isNull("paused") && !sync().isNull("started") && !PlayerViewModel().paused }

        Application.extractors.playback_error("Source error", 2001.0) // what ExoPlayer's error listener reports
        until("the player error") { "Source error (2001)" in texts() && "Retry" in texts() }
        click("Retry")
        until("the retry") { Application.extractors.player_error == null && "Retry" !in texts() }

        activity.onConfigurationChanged(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        until("fullscreen") { Application.state.fullscreen && "Start Watching" !in texts() }
        Application.state.interacted() // a touch on the player shows its controls
        until("the controls") { Application.state.controls }
        clickBeforeSlider() // the next button of the fullscreen controls
        until("the next video") { Application.party.video?.name == "Sample 2" }
        activity.onConfigurationChanged(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        until("the home under the player") { !Application.state.fullscreen && "Start Watching" in texts() }

        Application.party.stop() // the close button
        until("stopped") { Application.party.video == null && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
    }

    @Test
    fun playerSettingsPlaysAnotherVersionAtTheSamePosition() {
        launchInAParty()
        Application.party.play(Video("video", "samples", sample(1), "Sample 1", null, null, null, 4.0, 1.0, null, null, null,
            arrayOf(Edit("Director's cut", sample(3)))))
        until("the video") { Application.party.video?.url == sample(1) }
        Application.party.pause()
        until("paused") { Application.party.sync?.paused != null }
        Application.navigation.showing_player_settings_view = true // the captions button
        until("the versions") { "Versions" in texts() && "Director's cut" in texts() }
        click("Director's cut")
        until("the other version") { Application.party.video?.url == sample(3) && !Application.navigation.showing_player_settings_view }
        // the subtitles' Off entry: no text track is chosen, whatever its flags
        Application.player.native.tracks.select(TextTrack("Off", false, null))
        assertTrue(C.TRACK_TYPE_TEXT in Application.player.native.exoplayer.trackSelectionParameters.disabledTrackTypes)
    }

    @Test
    fun historyRecordsPlaybackAndOpensAVideo() {
        launchInAParty()
        play(2)
        Application.extractors.playback(1.5, 4.0) // what the player reports every 5 s while playing
        until("the history entry") { HistoryState().videos.any { it.name == "Sample 2" && it.offset == 1.5 } }
        Application.party.stop()
        until("stopped") { Application.party.video == null }
        HistoryState().refresh()
        Application.navigation.showing_history = HistoryState()
        until("the history screen") { "Watch History" in texts() && "Sample 2" in texts() }
        HistoryState().open(sample(2)) // a row's tap
        until("the video again") { Application.party.video?.name == "Sample 2" }
    }
}
