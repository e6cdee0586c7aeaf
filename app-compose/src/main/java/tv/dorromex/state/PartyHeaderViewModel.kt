/*
 * Mirrors three boolean flags of a script-side object into Compose state and forwards two toggle
 * actions to it. The backing fields are written only by the bind callbacks, while the toggle
 * methods call into the script and change nothing locally.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.call

/**
 * The party header's call buttons: microphone and camera state, and their toggles (JS side).
 */
class PartyHeaderViewModel : ObservableState {
    private var _voice by mutableStateOf(false)
    private var _camera by mutableStateOf(false)
    private var _visible by mutableStateOf(false)

    val voice: Boolean get() = _voice
    val camera: Boolean get() = _camera
    val visible: Boolean get() = _visible

    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    /**
     * Asks the runtime to construct the script object under this class's simple name, then bridges
     * to it in the callback.
     */
    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    /**
     * Each callback receives the decoded value as its receiver.
     */
    override fun bind(value: V8ValueObject) {
        bind<Boolean>("\$voice") { _voice = this }
        bind<Boolean>("\$camera") { _camera = this }
        bind<Boolean>("\$visible") { _visible = this }
    }

    fun toggle_voice() = js.call<Unit>("toggle_voice")
    fun toggle_camera() = js.call<Unit>("toggle_camera")
}
