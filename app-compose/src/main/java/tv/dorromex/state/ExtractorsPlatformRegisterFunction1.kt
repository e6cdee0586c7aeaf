/*
 * Lets JavaScript call useragent() on the wrapped ExtractorsPlatformNative through Javet's
 * direct-callable interface, with no receiver and without reading any passed arguments. The result
 * reaches JavaScript as null or as a V8 string made by the shared CoreRuntime runtime, which must
 * be set before the first call.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import kotlin.reflect.KClass

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

// JS binding for ExtractorsPlatformNative.useragent(); converts the result into a V8 value.
class ExtractorsPlatformRegisterFunction1(private val state: ExtractorsPlatformNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value): V8Value? {
        // The !! throws a NullPointerException if CoreRuntime has no runtime yet.
        val runtime = CoreRuntime.runtime!!
        val args = values.toList()
        val result = state.useragent()
        return if (result == null) {
            runtime.createV8ValueNull()
        } else /*OUTPUT*/ when (String::class as KClass<*>) {
            String::class -> runtime.createV8ValueString(result as String)
            Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
            Int::class -> runtime.createV8ValueInteger(result as Int)
            Double::class -> runtime.createV8ValueDouble(result as Double)
            Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> result as V8Value
            V8ValueObject::class -> result as V8ValueObject
            else -> if (result::class.java.getSuperclass() == ObservableState::class.java) {
                (result as ObservableState).js
            } else {
                // Anything else goes through JSON serialization and JS-side JSON.parse
                runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString(String.serializer(), result as String))!!
            }
        }
    }
}
