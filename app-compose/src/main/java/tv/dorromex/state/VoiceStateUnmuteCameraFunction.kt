/*
 * Wraps VoiceStateNative.unmuteCamera as a direct callable that Javet exposes to V8 script. On
 * each call it takes the global CoreRuntime.runtime, runs unmuteCamera and converts its result by
 * walking an ordered type switch. The switch covers ObservableState, Unit, V8 values, strings,
 * booleans and numbers, and otherwise encodes to JSON and lets the script engine parse it. Calls
 * need the runtime to be set first.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class VoiceStateUnmuteCameraFunction(
    private val state: VoiceStateNative,
) : IJavetDirectCallable.NoThisAndResult<Exception> {

    override fun call(vararg args: V8Value): V8Value {
        // Throws NullPointerException if CoreRuntime.runtime has not been assigned; inside the
        // block, the runtime's factories build each returned V8 value.
        return with(CoreRuntime.runtime!!) {
            val allArguments = args.toList()
            state.unmuteCamera().let { value ->
                // Convert the Kotlin result into a V8 value, falling back to JSON for other types
                when {
                    // The superclass test looks one level up only; a matching value returns the js
                    // object it already holds instead of a new one.
                    value::class.java.superclass == ObservableState::class.java -> (value as ObservableState).js
                    value::class == Unit::class -> createV8ValueUndefined()
                    value::class == V8Value::class -> value as V8Value
                    value::class == V8ValueObject::class -> value as V8ValueObject
                    value::class == String::class -> createV8ValueString(value as String)
                    value::class == Boolean::class -> createV8ValueBoolean(value as Boolean)
                    value::class == Int::class -> createV8ValueInteger(value as Int)
                    // Doubles pass through unchanged, e.g. 1.25 stays 1.25 in script.
                    value::class == Double::class -> createV8ValueDouble(value as Double)
                    // Floats are converted to Double first, since V8 numbers are doubles; after
                    // this line, JSON.parse on the kotlinx Json encoding handles every remaining
                    // type.
                    value::class == Float::class -> createV8ValueDouble((value as Float).toDouble())
                    else -> getGlobalObject().get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(value))!!
                }
            }
        }
    }

}
