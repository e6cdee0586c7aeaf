/*
 * Lets JavaScript call rsa_key_private_decrypt_pkcs1_oaep_padding on the wrapped
 * ExtractorsPlatformNative with one argument. call() turns the first JS value into a Kotlin
 * String, passes it to the native method, and converts the returned value back to JS, using the
 * shared CoreRuntime runtime. Both conversions are generic when-blocks keyed on String::class, so
 * only their String arms run.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import com.caoccao.javet.values.primitive.V8ValueString

import kotlin.reflect.KClass

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// JS binding for ExtractorsPlatformNative.rsa_key_private_decrypt_pkcs1_oaep_padding(String);
// converts the first JS argument to a String and the result back into a V8 value.
class ExtractorsPlatformRegisterFunction11(private val state: ExtractorsPlatformNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value): V8Value? {
        // Throws a NullPointerException if CoreRuntime has no runtime yet, before any argument is
        // read.
        val runtime = CoreRuntime.runtime!!
        val args = values.toList()
        // With String::class as the subject, a1 comes from the String arm. A call with no
        // arguments fails at args[0] with an IndexOutOfBoundsException instead of the null
        // message.
        val a1 = /*INPUT*/ when (String::class as KClass<*>) {
            // JS null or undefined is rejected with a Kotlin-style NullPointerException message,
            // and any other value is converted by Javet's asString().
            String::class -> if (args[0] == null || args[0].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.String") else args[0].asString()
            Boolean::class -> if (args[0] == null || args[0].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean") else args[0].asBoolean()
            Int::class -> if (args[0] == null || args[0].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Int") else args[0].asInt()
            Double::class -> if (args[0] == null || args[0].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Double") else args[0].asDouble()
            Float::class -> if (args[0] == null || args[0].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Float") else (args[0] as V8ValueDouble).value.toFloat()
            Any::class -> Unit
            Unit::class -> Unit
            // Tries a JS string (its UTF-8 bytes), then an ArrayBuffer, then a typed array, and
            // throws only when none of the three fits.
            ByteArray::class -> (args[0] as? V8ValueString)?.value?.toByteArray() ?: (args[0] as? V8ValueArrayBuffer)?.toBytes() ?: (args[0] as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.ByteArray")
            V8Value::class -> args[0]
            V8ValueObject::class -> args[0] as V8ValueObject
            // Uses the object's message property when present; otherwise the value's toString()
            // text becomes the AppError message.
            AppError::class -> AppError(((args[0] as? V8ValueObject)?.getString("message") ?: args[0].toString()))
            else -> if (String::class.java.getSuperclass() == ObservableState::class.java) {
                // Expects a constructor taking one V8ValueObject, calls it with null, and links
                // the instance to the JS object afterwards through bridge().
                val ps = arrayOf(V8ValueObject::class.java)
                val constructor = String::class.java.getDeclaredConstructor(*ps)
                constructor.newInstance(null)
                    .apply { val o = this as ObservableState; o.bridge(args[0] as V8ValueObject); println("Created instance $o") }
            } else {
                // Anything else is decoded from the object's JSON form
                if (args[0].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.String") else json.decodeFromString(String.serializer(), (args[0] as V8ValueObject).toJsonString())
            }
        } as String
        val result = state.rsa_key_private_decrypt_pkcs1_oaep_padding(a1)
        // A null result becomes JS null before the output conversion, which only handles non-null
        // values.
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
