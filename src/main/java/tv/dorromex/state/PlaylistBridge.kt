/*
 * Exposes a V8 function named "test" that lets script code set the view model's playlist flag,
 * holding the shared state's locked flag while it does so.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class PlaylistBridge(private val state: ObservableState, private val model: PlayerControlsViewModel): IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {

        state.locked.set(true)
        

        try {
            // A missing JS value cannot become a non-null Boolean
            if (value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            }
            model.playlist = value.asBoolean()
        } catch (e: Exception) {
            // Decode failures are logged, not rethrown, so the unlock below still runs.
            CoreRuntime.log.error(e) { "Failed to decode Playlist" }
        }
        state.locked.set(false)


    }

}
