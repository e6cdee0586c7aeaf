/*
 * Lets JavaScript set the model's show_foward_backward flag by calling a V8 function named test
 * with a boolean. The shared state's locked flag is set to true around the write. Decode failures
 * are logged and leave the model flag as it was.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class ShowForwardBackwardBinding(val state: ObservableState, val model: PlayerControlsViewModel) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        this.state.locked.set(true)
        try {
            // Null or undefined is turned into an exception, so the catch logs it instead of
            // assigning anything.
            if (value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            }
            this.model.show_foward_backward = value.asBoolean()
        } catch (e: Exception) {
            CoreRuntime.log.error(e, ForwardBackwardDecodeMessage)
        }
        // Runs after the catch as well, so a logged failure still clears the lock.
        this.state.locked.set(false)
    }
}
