/*
 * Exposes a JavaScript-callable "test" function that writes a value from the V8 engine into the
 * view model's test_items_expanded property. The call sets the shared observable state's lock
 * flag, converts the incoming V8 value by testing Boolean against a chain of candidate types,
 * assigns the result and then clears the flag. Exceptions raised during conversion or assignment
 * are logged rather than returned to the script, and the flag is cleared in both cases.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class ServicesViewModelBind3(private val observableState: ObservableState, private val viewModel: ServicesViewModel) : IJavetAnonymous {
    @Suppress("UNCHECKED_CAST")
    @V8Function(name = "test")
    fun test(p1: V8Value) {
        // The lock flag stays true for as long as the conversion and assignment below are running.
        observableState.locked.set(true)
        try {
            // Convert the V8 value to the bound property's type (Boolean).
            val arg1 = (run {
        // Each branch compares Boolean::class with a fixed type, so only the null check and the
        // Boolean branch can decide the result; the other branches never match for this property.
        if (Boolean::class == Any::class) {
            return@run Unit
        }
        if (Boolean::class == Unit::class) {
            return@run Unit
        }
        // A JavaScript null or undefined is rejected here. For example, test(null) throws, the
        // catch logs the error and test_items_expanded keeps its old value.
        if (p1.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
        }
        if (Boolean::class.java.superclass == ObservableState::class.java) {
            val instance = Boolean::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            instance.bridge(p1 as V8ValueObject)
            println("Created instance $instance")
            return@run instance
        }
        if (Boolean::class == String::class) {
            return@run p1.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
        }
        if (Boolean::class == Boolean::class) {
            // This is the branch that is taken, so test(true) ends with test_items_expanded set to
            // true.
            return@run p1.asBoolean()
        }
        if (Boolean::class == Int::class) {
            return@run p1.asInt()
        }
        if (Boolean::class == Double::class) {
            return@run p1.asDouble()
        }
        if (Boolean::class == Float::class) {
            return@run ((p1 as V8ValueDouble).value.toFloat())
        }
        if (Boolean::class == ByteArray::class) {
            var result: ByteArray? = null
            if (p1 is V8ValueString) {
                // For strings, use the UTF-8 bytes of the value.
                result = p1.value?.toByteArray()
            }

            if (result == null && p1 is V8ValueArrayBuffer) {
                // For array buffers, attempt to convert the V8 buffer into a ByteArray.
                // This uses the `toBytes` method of the V8ValueArrayBuffer.
                result = p1.toBytes()
            }

            if (result == null && p1 is V8ValueTypedArray) {
                // Similar to ArrayBuffer, for typed arrays, you can simply use the `toBytes` method.
                result = p1.toBytes()
            }

            return@run result ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
        }
        if (Boolean::class == V8ValueObject::class) {
            return@run p1 as V8ValueObject
        }
        if (Boolean::class == V8Value::class) {
            return@run p1
        }
        if (Boolean::class == AppError::class) {
            val message = if (p1 is V8ValueObject) {
                // If the V8 value is a V8ValueObject, extract the message from it.
                p1.getString("message") ?: p1.toString()
            } else {
                // Otherwise, just use the string representation of the V8 value.
                p1.toString()
            }
            return@run AppError(message)
        }
        if (p1.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
        }
        (json.decodeFromString(Boolean.serializer(), (p1 as V8ValueObject).toJsonString()))
        }) as Boolean
            // The cast to Boolean above holds because the only value-producing branch that can
            // match returns p1.asBoolean().
            viewModel.test_items_expanded = arg1
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "Failed to bind test" }
        }
        // Clearing the lock sits after the try/catch, so it runs after a successful assignment and
        // also after a logged Exception.
        observableState.locked.set(false)
    }

}
