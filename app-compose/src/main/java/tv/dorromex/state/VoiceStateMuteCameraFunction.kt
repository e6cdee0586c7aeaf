/*
 * Lets JavaScript in the Javet V8 runtime trigger muteCamera on a shared VoiceStateNative. Each
 * call runs muteCamera, then turns its result into a V8 value: the first matching branch of the
 * type switch wins, and anything unmatched goes through JSON. CoreRuntime.runtime must already be
 * set before script calls in.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class VoiceStateMuteCameraFunction(
    private val state: VoiceStateNative,
) : IJavetDirectCallable.NoThisAndResult<Exception> {

    override fun call(vararg args: V8Value): V8Value {
        // The non-null assertion throws NullPointerException if no runtime has been set; the with
        // block makes the runtime's createV8Value factories available below.
        return with(CoreRuntime.runtime!!) {
            val allArguments = args.toList()
            state.muteCamera().let { value ->
                // Convert the Kotlin result into a V8 value, falling back to JSON for other types
                when {
                    // Matches only when the immediate superclass is ObservableState, so a deeper
                    // subclass falls through; a match hands back the object's existing js value.
                    value::class.java.superclass == ObservableState::class.java -> (value as ObservableState).js
                    value::class == Unit::class -> createV8ValueUndefined()
                    value::class == V8Value::class -> value as V8Value
                    value::class == V8ValueObject::class -> value as V8ValueObject
                    value::class == String::class -> createV8ValueString(value as String)
                    value::class == Boolean::class -> createV8ValueBoolean(value as Boolean)
                    value::class == Int::class -> createV8ValueInteger(value as Int)
                    value::class == Double::class -> createV8ValueDouble(value as Double)
                    // V8 has one number type, so a Float is widened, e.g. 0.5f becomes 0.5;
                    // unmatched types are encoded by kotlinx Json and rebuilt by the engine's
                    // JSON.parse.
                    value::class == Float::class -> createV8ValueDouble((value as Float).toDouble())
                    else -> getGlobalObject().get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(value))!!
                }
            }
        }
    }

}
