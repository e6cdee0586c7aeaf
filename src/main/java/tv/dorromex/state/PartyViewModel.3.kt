package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.ObservableState

open class PartyViewModel: ObservableState() {

    // Pushes the value to the JS-side "$controls" state unless the state is locked, then stores it locally
    fun setControls(v: Boolean) {
        // The !! throws a NullPointerException if locked holds null, before anything is stored.
        if (!locked.get()!!) {
            val value: V8Value = js.get("\$controls")
            // Throws ClassCastException if the JS binding is not an object.
            val controlsState = value as V8ValueObject
            controlsState.invoke<V8Value>("update", controlsState.v8Runtime.createV8ValueBoolean(v))
        }
        // Runs even when locked, so the JS state can fall behind the local value.
        set_controls(v)
    }

    var aspect: Double
        get() = get_aspect()
        // Pushes the value to the JS-side "$aspect" state unless the state is locked, then stores it locally
        set(v) {
            if (!locked.get()!!) {
                val value: V8Value = js.get("\$aspect")
                val aspectState = value as V8ValueObject
                aspectState.invoke<V8Value>("update", aspectState.v8Runtime.createV8ValueDouble(v))
            }
            set_aspect(v)
        }

}
