/*
 * Lets JavaScript call rsa_key_public_der() on the wrapped ExtractorsPlatformNative with no
 * receiver, without reading any passed arguments. A null result becomes JS null, and a non-null
 * String becomes a V8 string from the shared CoreRuntime runtime, which must be set before the
 * call.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import kotlin.reflect.KClass

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

// JS binding for ExtractorsPlatformNative.rsa_key_public_der(); converts the result into a V8 value.
class ExtractorsPlatformRegisterFunction10(private val state: ExtractorsPlatformNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value): V8Value? {
        // Fails with a NullPointerException when CoreRuntime.runtime is still null.
        val runtime = CoreRuntime.runtime!!
        val args = values.toList()
        val result = state.rsa_key_public_der()
        // Null is handled first, so the conversion below only sees a non-null String.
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
                runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString(String.serializer().nullable, result as String?))!!
            }
        }
    }
}
