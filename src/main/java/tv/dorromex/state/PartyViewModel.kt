package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

/**
 * Each backing field is Compose state, so composables reading it recompose when it changes. Only
 * joined has a public setter.
 */
open class PartyViewModel : ObservableState {
    private var _joined by mutableStateOf(false)

    private var _active by mutableStateOf(false)

    private var _playing by mutableStateOf(false)

    private var _party_leader by mutableStateOf<PartyUser?>(null)

    private var _users by mutableStateOf<Array<PartyUser>>(arrayOf())

    private var _voice_connecting by mutableStateOf(false)

    private var _voice_enabled by mutableStateOf(false)

    private var _voice_error by mutableStateOf(false)

    private var _video by mutableStateOf<Any?>(null)

    private var _controls by mutableStateOf(false)

    private var _aspect by mutableStateOf(0.0)

    var joined: Boolean
        get() = _joined
        set(v) {
            // Push the new value to the script-side state unless it is locked
            if (!locked.get()!!) {
                // The update runs before _joined is assigned, so if the cast or the script call
                // throws, the Kotlin value stays unchanged.
                val value: V8Value = js.get("\$joined")
                val obj = value as V8ValueObject
                val runtime: V8Runtime = obj.v8Runtime
                val result: V8Value = obj.invoke("update", runtime.createV8ValueBoolean(v))
            }
            _joined = v
        }

    val active: Boolean
        get() = _active

    val playing: Boolean
        get() = _playing

    val party_leader: PartyUser?
        get() = _party_leader

    val users: Array<PartyUser>
        get() = _users

    val voice_connecting: Boolean
        get() = _voice_connecting

    val voice_enabled: Boolean
        get() = _voice_enabled

    val voice_error: Boolean
        get() = _voice_error

    val video: Any?
        get() = _video

    val controls: Boolean
        get() = _controls

    val aspect: Double
        get() = _aspect

    /**
     * Binds to an existing script object instead of asking the runtime to create one.
     */
    constructor(js: V8ValueObject) {
        bridge(js)
    }

    constructor() {
        // javaClass is the runtime class, so a subclass is constructed under its own simple name.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }
}
