package tv.dorromex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.HotReloadingMonitor
import tv.dorromex.state.AppState
import tv.dorromex.state.DeviceState
import tv.dorromex.state.EnvironmentState
import tv.dorromex.state.ExtractorState
import tv.dorromex.state.Graph
import tv.dorromex.state.Kronos
import tv.dorromex.state.NavigationViewModel
import tv.dorromex.state.PartyState
import tv.dorromex.state.SettingsState
import tv.dorromex.state.SoundsNative
import tv.dorromex.state.SyncedPlayer
import tv.dorromex.state.VoiceState

/**
 * The app's Android Application. Its companion holds what the whole app reaches through
 * `Application.x`: the context, the current activity, the JS runtime, the environment state and
 * the root observable graph whose slots the app reads as `Application.party`, `.voice`...
 */
class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        state = EnvironmentState(this)
        Kronos(context)
        SoundsNative.initialize()
        graph = Graph()
        DeviceState()
        HotReloadingMonitor()
    }

    companion object {
        lateinit var context: Context
        /** The running activity (MainActivity sets itself here in onCreate). */
        lateinit var activity: MainActivity
        val activityInitialized: Boolean get() = ::activity.isInitialized

        val runtime = CoreRuntime
        lateinit var state: EnvironmentState
        lateinit var graph: Graph

        val navigation: NavigationViewModel get() = graph.navigation
        val application: AppState get() = graph.application
        val party: PartyState get() = graph.party
        val voice: VoiceState get() = graph.voice
        val settings: SettingsState get() = graph.settings
        val extractors: ExtractorState get() = graph.extractors
        val player: SyncedPlayer get() = graph.player

        /** Opens the system settings page of this app (permission dialogs), as MainActivity.showPermissions does. */
        fun openSettings() {
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", "live.hearo", null)))
        }
    }
}
