package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import tv.dorromex.runtime.ObservableState

// Observable backing state for the settings values.
open class SettingsState : ObservableState() {

    // properties

    private var _development by mutableStateOf(false)
    /**
     * Each field is Compose snapshot state, so a composable that reads it recomposes when it is
     * written. Every flag starts false.
     */
    private var _development_account by mutableStateOf(false)
    private var _development_test_data by mutableStateOf(false)
    private var _development_disable_ads by mutableStateOf(false)
    private var _development_disable_interstitial_ads by mutableStateOf(false)
    private var _development_disable_av1 by mutableStateOf(false)
    private var _development_force_av1 by mutableStateOf(false)
    private var _local_extractors by mutableStateOf(false)
    private var _local_api by mutableStateOf(false)
    /**
     * Unlike the flags around them, _api and _extractors hold Doubles starting at 0.0.
     */
    private var _api by mutableStateOf(0.0)
    private var _extractors by mutableStateOf(0.0)
    private var _autojoin by mutableStateOf(false)
    /**
     * Volume starts at 0.0, and nothing here limits its range.
     */
    private var _volume by mutableStateOf(0.0)
    private var _save_data by mutableStateOf(false)
    private var _show_avatars by mutableStateOf(false)
}
