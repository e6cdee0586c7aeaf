/*
 * Receives a value from JavaScript through the Javet-bound method named test, converts it to a
 * User or null, and writes it to partyState.user. The shared state's locked flag is raised before
 * the conversion and lowered after it, so the write happens while locked is true. The conversion
 * path is chosen from User's class. If User directly extends ObservableState, a new instance is
 * bridged to the JS object. Otherwise the value is read directly as a primitive or Javet value, or
 * decoded from JSON.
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

// Decodes the "user" value pushed from JS and stores it on the party state.
class PartyStateBindInlinedBind2(
    private val state: ObservableState,
    private val partyState: PartyState
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Locked stays true for the whole decode-and-assign. The catch below swallows any
        // Exception, so the reset at the end still runs when decoding fails.
        state.locked.set(true)
        try {
            val item = when (User::class) {
                Unit::class -> Unit
                Any::class -> Unit
                else -> {
                    // A JS null or undefined yields null, so partyState.user is cleared rather
                    // than left unchanged.
                    if (value.isNullOrUndefined()) null
                    else if (User::class.java.superclass == ObservableState::class.java) {
                        // Taken only when User's direct superclass is ObservableState; the
                        // instance is then filled from the JS object through bridge instead of
                        // being deserialized.
                        val constructor = User::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        val instance = constructor.newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")

                        instance
                    } else when (User::class) {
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
                        AppError::class -> AppError(
                            (if (value is V8ValueObject) value.getString("message") else null)
                                ?: value.toString()
                        )

                        else -> if (!value.isNullOrUndefined()) json.decodeFromString<User?>(
                            (value as V8ValueObject).toJsonString()
                        ) else null
                    }
                }
            }
            // A failure anywhere above skips this assignment, leaving the previous user in place.
            partyState.user = item as User?
        } catch (e: Exception) {
            // Logs with the target class in the message and does not rethrow, so the call returns
            // normally.
            CoreRuntime.log.error(e) { "Unable to decode state value ${User::class}" }
        }
        state.locked.set(false)
    }
}
