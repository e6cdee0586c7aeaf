/*
 * Lets script hand a value to the Kotlin side through one JS-callable function, test, which turns
 * it into an Array<InboxItem> and stores it in partyState.invited. For this fixed target type,
 * null or undefined is rejected, and any other value is serialized to JSON inside V8 and then
 * decoded with the shared json instance. The shared observableState.locked flag is set for the
 * whole conversion and cleared afterwards. Exceptions are caught and logged with
 * PartyStateInvitedDecodeError, which leaves the invited list unchanged.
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
import kotlin.reflect.KClass
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class PartyStateInvitedBinding(private val observableState: ObservableState, private val partyState: PartyState) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Because the catch does not rethrow, the flag is reset at the end of the method after
        // both a success and a caught failure.
        observableState.locked.set(true)
        try {
            // Converts the JS value according to the target state type
            val type: KClass<*> = Array<InboxItem>::class
            val decoded: Any = if (type == Any::class) {
                Unit
            } else if (type == Unit::class) {
                Unit
            } else {
                // A JS null or undefined becomes a NullPointerException, which the catch logs
                // instead of assigning.
                if (value.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.InboxItem>")
                }
                if (Array<InboxItem>::class.java.superclass == ObservableState::class.java) {
                    val state = Array<InboxItem>::class.java
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) as ObservableState
                    state.bridge(value as V8ValueObject)
                    println("Created instance $state")
                    state
                } else when (type) {
                    String::class -> value.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.InboxItem>")
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                        ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.InboxItem>")
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> {
                        if (value.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.InboxItem>")
                        }
                        // A primitive such as a JS number or string fails this cast with a
                        // ClassCastException and is logged like any other decode failure.
                        val jsonString = (value as V8ValueObject).toJsonString()!!
                        json.decodeFromString<Array<InboxItem>>(jsonString)
                    }
                }
            }
            // This is reached only after a successful decode, so a failed call keeps the previous
            // invited list.
            partyState.invited = decoded as Array<InboxItem>
        } catch (e: Exception) {
            // The message argument is a () -> Any whose invoke returns the text to log.
            CoreRuntime.log.error(e, PartyStateInvitedDecodeError)
        }
        observableState.locked.set(false)
    }
}
