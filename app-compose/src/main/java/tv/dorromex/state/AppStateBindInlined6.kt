/*
 * Receives a value from JavaScript through a Javet-bound function and stores it in
 * appState.initialized_error as a nullable AppError, with observableState.locked set during the
 * write. Null or undefined clears the error. Any other value becomes an AppError built from its
 * message property, or goes through the ObservableState bridge path if AppError extends that
 * class. Exceptions are logged and leave the previous error in place.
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
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Property setter for "initialized_error" of type [AppError]
 */
class AppStateBindInlined6(
    private val observableState: ObservableState,
    private val appState: AppState,
) : IJavetAnonymous {
    /**
     * Script code can call this under the name test once this object is bound.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock is set before the write and cleared only after the catch, so it is released
        // whether decoding succeeds or is logged as a failure.
        observableState.locked.set(true)
        try {
            appState.initialized_error = when (AppError::class) {
                Any::class -> Unit as AppError
                Unit::class -> Unit as AppError
                else -> {
                    // A null or undefined value means no error, and the property is cleared to
                    // null.
                    if (value.isNullOrUndefined()) null else {
                        // This reflective path applies only when AppError's direct superclass is
                        // ObservableState; it then constructs an instance with a null
                        // V8ValueObject argument and bridges it to the script object.
                        if (AppError::class.java.superclass == ObservableState::class.java) {
                            (AppError::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { state ->
                                state.bridge(value as V8ValueObject)
                                println("Created instance $state")
                            } as AppError
                        } else {
                            when (AppError::class) {
                                String::class -> value.asString() as AppError?
                                Boolean::class -> value.asBoolean() as AppError?
                                Int::class -> value.asInt() as AppError?
                                Double::class -> value.asDouble() as AppError?
                                Float::class -> (value as V8ValueDouble).value.toFloat() as AppError?
                                ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()) as AppError?
                                V8ValueObject::class -> value as V8ValueObject as AppError?
                                V8Value::class -> value as AppError?
                                AppError::class -> AppError(
                                    (value as? V8ValueObject)?.getString("message") ?: value.toString()
                                )

                                else -> if (value.isNullOrUndefined()) null else json.decodeFromString<AppError?>((value as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Decoding failures, such as a cast of a non-object value to V8ValueObject, stop here
            // and are logged with the AppError class name.
            CoreRuntime.log.error(e) { "Unable to decode state value ${AppError::class}" }
        }
        observableState.locked.set(false)
    }
}
