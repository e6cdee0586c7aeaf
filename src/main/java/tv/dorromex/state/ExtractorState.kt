package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class ExtractorState: ObservableState {
    private var _services: Array<Service> by mutableStateOf(emptyArray())
    var services: Array<Service>
        get() = _services
        set(v) {
            // Unless updates are locked, push the new value to the JS-side state as parsed JSON
            if (!locked.get()!!) {
                val target = js.get<V8Value>("\$services") as V8ValueObject
                val runtime = target.v8Runtime
                // The value is serialized to a string here and parsed by the runtime's own JSON,
                // so update receives a native JS value rather than a string.
                val jsValue: V8Value = (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject)
                    .invoke<V8Value>("parse", Json.encodeToString(v))!!
                target.invoke<V8Value>("update", jsValue)
            }
            // The Compose-backed field is assigned even while locked, so Kotlin readers see the
            // new value either way.
            _services = v
        }

    private var _alerts: Array<ServiceAlert> by mutableStateOf(emptyArray())
    val alerts: Array<ServiceAlert>
        get() = _alerts

    private var _test_items: Array<Search.SearchResult?>? by mutableStateOf(null)

    private var _continue_watching: Array<Video> by mutableStateOf(emptyArray())

    private var _extracting: Series? by mutableStateOf(null)

    private var _extractable: MetaTitle? by mutableStateOf(null)

    private var _extracting_video: Boolean by mutableStateOf(false)

    private var _player: ExoPlayer? by mutableStateOf(null)
    private var _player_error: String? by mutableStateOf(null)

    constructor(value: V8ValueObject): super() {
        bridge(value)
    }

    constructor(): super() {
        // javaClass is the runtime class, so a subclass registers under its own simple name.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }
}
