/*
 * Receives a value from JavaScript through the Javet-exposed test function, turns it into a
 * Boolean and writes it to the view model's show_buttons property. The shared ObservableState's
 * locked flag is raised before the conversion and lowered once it finishes. The type dispatch is
 * general-purpose, but with Boolean as the fixed target it ends in asBoolean on the incoming
 * value. When decoding throws an Exception, the error is logged and show_buttons is left as it
 * was.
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
import kotlinx.serialization.builtins.serializer
import kotlin.reflect.KClass
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Keeps the state whose lock brackets every update and the view model that takes the decoded flag;
 * IJavetAnonymous lets Javet attach the annotated method to a JS object.
 */
class ShowButtonsBinding(val state: ObservableState, val model: PlayerControlsViewModel) : IJavetAnonymous {
    /**
     * Exposed to scripts under the name test; one call decodes one value and stores it.
     */
    @V8Function(name = "test")
    public fun test(value: V8Value) {
        // Raised before decoding; it is lowered again after the try/catch, on both the success
        // path and the logged-failure path.
        state.locked.set(true)
        try {
            // Converts the JS value into the bound property's type
            val type: KClass<*> = Boolean::class
            // Trace for a JS false: Boolean::class matches neither Any nor Unit, the value is not
            // null, java.lang.Boolean extends Object rather than ObservableState, so the inner
            // dispatch selects value.asBoolean(), yielding false.
            val decoded: Boolean = when (type) {
                Any::class -> Unit as Boolean
                Unit::class -> Unit as Boolean
                else -> {
                    // Null or undefined from JS throws here and is caught below, so show_buttons
                    // is not written.
                    if (value.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                        val instance = Boolean::class.javaObjectType
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(*arrayOf<Any?>(null)) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance as Boolean
                    } else when (type) {
                        String::class -> value.asString() as Boolean
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt() as Boolean
                        Double::class -> value.asDouble() as Boolean
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean
                        ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()) as Boolean
                        V8ValueObject::class -> (value as V8ValueObject) as Boolean
                        V8Value::class -> value as Boolean
                        AppError::class -> AppError(
                            (value as? V8ValueObject)?.getString("message") ?: value.toString()
                        ) as Boolean
                        else -> {
                            if (value.isNullOrUndefined()) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                            }
                            json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
                        }
                    }
                }
            }
            // Reached only when no step of the decode threw.
            model.show_buttons = decoded
        }
        catch (e: Exception) {
            // The Exception is logged and not rethrown, which lets execution continue to the lock
            // release.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        state.locked.set(false)
    }
}
