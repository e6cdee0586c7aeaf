/*
 * Takes a value pushed from JavaScript through the bound "test" function and stores it as an
 * AppError in the model's error field. The target class is fixed, so each nested when picks its
 * branch by comparing that class against the listed candidates. The shared state's locked flag
 * stays true across both the decode and the assignment. A failed decode is logged and leaves the
 * field unchanged.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/** Decodes a value pushed from JavaScript into [ListViewModel.error] while the state is locked. */
class AppErrorStateDecoder(private val state: ObservableState, private val model: ListViewModel) : IJavetAnonymous {
    /**
     * Javet exposes this method to JavaScript under the name "test". Each call decodes exactly one
     * value.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        state.locked.set(true)
        try {
            val result: AppError? = when (AppError::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> when {
                    // A JavaScript null or undefined yields null, and that null is still assigned
                    // below, which clears the error.
                    value.isNullOrUndefined -> null
                    // This path is taken only when the target's direct superclass is
                    // ObservableState. The instance is built reflectively with a null
                    // V8ValueObject argument and then bridged to the incoming object, so the value
                    // must be a V8ValueObject or the cast throws.
                    AppError::class.java.superclass == ObservableState::class.java -> {
                        val instance =
                            AppError::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                        (instance as ObservableState).bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance as AppError?
                    }
                    else -> when (AppError::class) {
                        String::class -> value.asString()
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> (value as V8ValueDouble).value.toFloat()
                        ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()
                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value as AppError?
                        AppError::class -> {
                            val valueObj = value as? V8ValueObject
                            // When the value is an object, its "message" property becomes the
                            // text. A non-object value, or a null result from getString, falls
                            // back to value.toString().
                            AppError(valueObj?.getString("message") ?: value.toString())
                        }
                        else -> if (value.isNullOrUndefined) null else {
                            val string = (value as V8ValueObject).toJsonString()!!
                            json.decodeFromString(AppError.serializer().nullable, string)
                        }
                    }
                }
            } as AppError?
            model.error = result
        } catch (e: Exception) {
            // On any Exception, such as a failed cast or failed reflection, model.error keeps its
            // previous value. The failure is logged together with the target class.
            CoreRuntime.log.error(e) { "Unable to decode state value ${AppError::class}" }
        }
        // This line runs after success and after a caught Exception alike, so a logged decode
        // failure still clears the lock.
        state.locked.set(false)
    }
}
