/*
 * Lets JavaScript call toggleCamera on the VoiceStateNative given at construction. JS arguments
 * are not read, and the Unit result is mapped back so that JS receives undefined.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class ToggleCameraCallback(private val state: VoiceStateNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value): V8Value? {
        // Requires CoreRuntime.runtime to be set before JS calls in; otherwise the !! throws
        // NullPointerException.
        val runtime = CoreRuntime.runtime!!
        values.toList()
        state.toggleCamera()
        if (Unit::class.java.superclass == ObservableState::class.java) {
            return (Unit as ObservableState).js as V8Value?
        }
        return when(Unit::class) {
            // Because the result type is Unit, this first branch matches and JS gets undefined;
            // the remaining branches cover other result types.
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> Unit as V8Value
            V8ValueObject::class -> Unit as V8ValueObject
            String::class -> runtime.createV8ValueString(Unit as String)
            Boolean::class -> runtime.createV8ValueBoolean(Unit as Boolean)
            Int::class -> runtime.createV8ValueInteger(Unit as Int)
            Double::class -> runtime.createV8ValueDouble(Unit as Double)
            Float::class -> runtime.createV8ValueDouble((Unit as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON")
                .invoke<V8Value>("parse", Json.encodeToString(Unit))
        }
    }
}
