/*
 * Binds a JavaScript-callable setter for a Stacktrace's name in a Javet V8 runtime: test turns its
 * argument into a String and writes it to stacktrace.name. While that happens, the locked flag on
 * the shared ObservableState is true; a failed conversion is logged and the call returns normally.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class StacktraceNameBinding(
    private val observableState: ObservableState,
    private val stacktrace: Stacktrace,
) : IJavetAnonymous {

    /**
     * The annotation's name, test, is what JavaScript calls after Javet binds this object.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set first so the flag covers decoding as well as the write.
        observableState.locked.set(true)
        try {
            // Converts the JS value to the bound property's type (String)
            stacktrace.name = when (String::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> when {
                    // The target type is String, so execution lands in this when: null or
                    // undefined yields null, and otherwise value.asString() is used, so a JS
                    // string "x" is stored as "x".
                    value.isNullOrUndefined -> null
                    String::class.java.superclass == ObservableState::class.java -> {
                        val state = String::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        state.bridge(value as V8ValueObject)
                        println("Created instance $state")
                        state
                    }
                    else -> when (String::class) {
                        String::class -> value.asString()
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> (value as V8ValueDouble).value.toFloat()
                        ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()
                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value
                        AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                        else -> if (!value.isNullOrUndefined) json.decodeFromString(String.serializer().nullable, (value as V8ValueObject).toJsonString()) else null
                    }
                }
            } as String?
        } catch (error: Exception) {
            // The lambda builds the same text as UndecodableStateMessage; the exception is
            // swallowed, so stacktrace.name stays unchanged when the conversion throws.
            CoreRuntime.log.error(error) { "Unable to decode state value ${String::class}" }
        }
        // Cleared on the normal path and after a logged Exception.
        observableState.locked.set(false)
    }
}
