package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.ObservableState

open class PartyViewModel : ObservableState {
    var voice_error: Boolean
        get() = get_voice_error()
        set(v) {
            // While locked, only the local value changes and the JS "$voice_error" object gets no
            // update.
            if (locked.get()) return set_voice_error(v)
            var f = js.get<V8Value>("\$voice_error") as V8ValueObject
            f.invoke<V8Value>("update", f.v8Runtime.createV8ValueBoolean(v))
            set_voice_error(v)
        }
    var video: Video?
        get() = get_video()
        set(v) {
            if (locked.get()) return set_video(v)
            var f = js.get<V8Value>("\$video") as V8ValueObject
            val runtime = f.v8Runtime
            // State objects are handed over as their JS counterpart, anything else goes through JSON
            val value: V8Value = if (v == null) {
                runtime.createV8ValueNull()
            } else if (Video::class.java.superclass == ObservableState::class.java) {
                (v as ObservableState).js
            } else {
                val json = Json.encodeToString(Video.serializer().nullable, v)
                // The encoded string goes through the runtime's own JSON.parse, so JS receives a
                // plain object rather than a string.
                runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", json)
            }
            // JS is updated before the local setter, so if invoke throws, the local value stays
            // unchanged.
            f.invoke<V8Value>("update", value)
            set_video(v)
        }
    val controls: Boolean
        get() = get_controls()
}
