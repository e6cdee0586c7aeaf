/*
 * Receives a value pushed from JavaScript through a Javet-bound function named test, converts it
 * to a Boolean and stores it as the microphone-denied dialog flag on the navigation view model.
 * The shared ObservableState lock flag is set before decoding and cleared after either the
 * assignment or a logged failure. The dispatch is fixed on Boolean, so control passes the null
 * check and lands in the Boolean case.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Implementing IJavetAnonymous lets Javet bind the annotated method onto a JavaScript object.
 */
class MicrophoneDeniedHandler(
    private val observableState: ObservableState,
    private val viewModel: NavigationViewModel,
) : IJavetAnonymous {
    /**
     * Exposed to JavaScript as test(value), and each call makes at most one assignment to the view
     * model.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Lock the state while processing the update
        observableState.locked.set(true)
        try {
            @Suppress("COMPLEX_REDUNDANT_CLAUSE_CHECK")
            val newValue = when (Boolean::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    // Null or undefined gives null, which the non-null assertion on the assignment
                    // rejects with a NullPointerException, so showing_microphone_denied_dialog
                    // keeps its previous value.
                    if (value.isNullOrUndefined()) {
                        null
                    } else {
                        // Boolean::class.java is the primitive boolean class with a null
                        // superclass, so the reflective ObservableState construction is not taken.
                        when (Boolean::class.java.superclass) {
                            ObservableState::class.java -> {
                                @Suppress("UNCHECKED_CAST")
                                (Boolean::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                    .newInstance(null) as ObservableState).also { instance ->
                                    instance.bridge(value as V8ValueObject)
                                    println("Created instance $instance")
                                }
                            }

                            else -> when (Boolean::class) {
                                String::class -> value.asString()
                                // This is the case this handler reaches: asBoolean converts the V8
                                // value, so a JavaScript false clears the dialog flag.
                                Boolean::class -> value.asBoolean()
                                Int::class -> value.asInt()
                                Double::class -> value.asDouble()
                                Float::class -> (value as V8ValueDouble).value.toFloat()
                                ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()
                                V8ValueObject::class -> value as V8ValueObject
                                V8Value::class -> value
                                AppError::class ->
                                    AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                                else -> {
                                    if (value.isNullOrUndefined()) {
                                        null
                                    } else {
                                        json.decodeFromString<Boolean>(
                                            (value as V8ValueObject).toJsonString()!!
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } as Boolean?
            viewModel.showing_microphone_denied_dialog = newValue!!
        } catch (e: Exception) {
            // Failures are logged with the target type and swallowed, so the call returns normally
            // and the unlock below runs.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        // Unlock the state, signaling that processing is complete
        observableState.locked.set(false)
    }
}
