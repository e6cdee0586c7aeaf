package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class Graph : ObservableState {

    /**
     * These are Compose state, so composables that read these properties recompose when they
     * change.
     */
    private var _platform by mutableStateOf<RuntimePlatform>(RuntimePlatform(null))
    private var _settings by mutableStateOf<SettingsState>(SettingsState(null))
    private var _application by mutableStateOf<AppState>(AppState(null))
    private var _party by mutableStateOf<PartyState?>(PartyState(null))
    private var _extractors by mutableStateOf<ExtractorState?>(ExtractorState(null))
    private var _voice by mutableStateOf<VoiceState?>(VoiceState(null))
    private var _player by mutableStateOf<SyncedPlayer?>(SyncedPlayer(null))
    private var _alert by mutableStateOf<AlertState?>(AlertState(null))
    private var _navigation by mutableStateOf<NavigationViewModel?>(NavigationViewModel(null))
    private var _sounds by mutableStateOf<Sounds?>(Sounds(null))
    private var _ab by mutableStateOf<ABTesting?>(ABTesting(null))

    constructor(data: V8ValueObject) : super() {
        bridge(data)
    }

    constructor() : super() {
        // The runtime is given the class simple name, so renaming this class changes what it
        // constructs.
        CoreRuntime.construct_observable(this::class.java.simpleName) {
            v8Value -> bridge(v8Value)
        }
    }

    // Unless the state is locked, the new value is pushed to the JS side before it is stored locally
    var platform: RuntimePlatform
        get() = _platform
        set(newValue) {
            // locked must hold a non-null value here, or this throws.
            if (!locked.get()!!) {
                val binding = js.get<V8Value>("\$platform") as V8ValueObject
                val runtime = binding.v8Runtime
                // Direct subclasses of ObservableState are handed over as their own JS object. Any
                // other type is serialized with kotlinx and rebuilt by JSON.parse in JS, so JS
                // gets a plain object. Only the direct superclass is checked.
                val argument: V8Value = if (RuntimePlatform::class.java.superclass == ObservableState::class.java) {
                    (newValue as ObservableState).js
                } else {
                    runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(newValue))
                }
                binding.invoke<V8Value>("update", argument)
            }
            // This runs even while locked. It is skipped if the JS update throws.
            _platform = newValue
        }
    /**
     * These setters only store locally and never reach the JS side.
     */
    var settings: SettingsState
        get() = _settings
        set(value) { _settings = value }
    var application: AppState
        get() = _application
        set(value) { _application = value }
    var party: PartyState?
        get() = _party
        set(value) { _party = value }
    var extractors: ExtractorState?
        get() = _extractors
        set(value) { _extractors = value }
    var voice: VoiceState?
        get() = _voice
        set(value) { _voice = value }
    var player: SyncedPlayer?
        get() = _player
        set(value) { _player = value }
    var alert: AlertState?
        get() = _alert
        set(value) { _alert = value }
    var navigation: NavigationViewModel?
        get() = _navigation
        set(value) { _navigation = value }
    var sounds: Sounds?
        get() = _sounds
        set(value) { _sounds = value }
    var ab: ABTesting?
        get() = _ab
        set(value) { _ab = value }

}
