/*
 * Receives a value pushed from JavaScript through a Javet-bound function named test, turns it into
 * an InviteViewModel or null, and stores it as showing_link_view on the navigation view model. The
 * shared ObservableState lock flag is set before decoding and cleared afterwards, whether or not
 * decoding succeeded. The type dispatch is fixed on InviteViewModel and picks between building a
 * bridged ObservableState instance and decoding JSON. Null input clears the link view.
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
class LinkViewHandler(
    private val observableState: ObservableState,
    private val viewModel: NavigationViewModel,
) : IJavetAnonymous {
    /**
     * Exposed to JavaScript as test(value), and each call makes at most one assignment.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Lock the state while processing the update
        observableState.locked.set(true)
        try {
            @Suppress("COMPLEX_REDUNDANT_CLAUSE_CHECK")
            val newValue = when (InviteViewModel::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    // Null or undefined becomes null, and because the assignment takes a nullable
                    // value, this clears showing_link_view instead of failing.
                    if (value.isNullOrUndefined()) {
                        null
                    } else {
                        when (InviteViewModel::class.java.superclass) {
                            // If InviteViewModel's superclass is ObservableState, an instance is
                            // made through its constructor taking a V8ValueObject, called with
                            // null, and then bridged to the incoming object.
                            ObservableState::class.java -> {
                                @Suppress("UNCHECKED_CAST")
                                (InviteViewModel::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                    .newInstance(null) as ObservableState).also { instance ->
                                    instance.bridge(value as V8ValueObject)
                                    // Prints to standard output, separate from the CoreRuntime
                                    // log.
                                    println("Created instance $instance")
                                }
                            }

                            else -> when (InviteViewModel::class) {
                                // A class that matches none of these directly convertible types
                                // falls through to the JSON branch.
                                String::class -> value.asString()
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
                                        // The value must be a V8ValueObject. A primitive such as a
                                        // number fails the cast and is logged, which leaves
                                        // showing_link_view unchanged.
                                        json.decodeFromString<InviteViewModel?>(
                                            (value as V8ValueObject).toJsonString()!!
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } as InviteViewModel?
            viewModel.showing_link_view = newValue
        } catch (e: Exception) {
            // Exceptions are logged with the target type and not rethrown, so JavaScript sees a
            // normal return.
            CoreRuntime.log.error(e) { "Unable to decode state value ${InviteViewModel::class}" }
        }
        // Unlock the state, signaling that processing is complete
        observableState.locked.set(false)
    }
}
