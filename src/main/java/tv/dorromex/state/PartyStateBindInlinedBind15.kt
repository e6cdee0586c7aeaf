/*
 * Receives a JS value through the Javet-bound test method, decodes it into an Array<InboxItem>,
 * and stores it in partyState.invited_me while the shared state's locked flag is held true. Unlike
 * the nullable bindings, the target here is non-null. Null or undefined input therefore throws and
 * is logged, leaving invited_me unchanged. An array class extends Object, not ObservableState, and
 * matches none of the listed primitive or Javet types, so decoding always goes through JSON.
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

// Decodes the "invited_me" value pushed from JS and stores it on the party state.
class PartyStateBindInlinedBind15(
    private val state: ObservableState,
    private val partyState: PartyState
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Lowered again after the try. Every Exception is caught and logged, so a failed decode
        // still releases the flag.
        state.locked.set(true)
        try {
            val item = when (Array<InboxItem>::class) {
                Unit::class -> Unit
                Any::class -> Unit
                else -> {
                    // Throwing here routes missing input to the catch below, so the non-null
                    // property is never given null.
                    if (value.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.InboxItem>")
                    if (Array<InboxItem>::class.java.superclass == ObservableState::class.java) {
                        val constructor = Array<InboxItem>::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        val instance = constructor.newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")

                        instance
                    } else when (Array<InboxItem>::class) {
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

                        else -> json.decodeFromString<Array<InboxItem>>(
                            (value as V8ValueObject).toJsonString()
                        )
                    }
                }
            }
            // Assigned only after a successful decode; on any failure the previous array stays in
            // place.
            partyState.invited_me = item as Array<InboxItem>
        } catch (e: Exception) {
            // Logs with the array class in the message and does not rethrow, so the call returns
            // normally.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Array<InboxItem>::class}" }
        }
        state.locked.set(false)
    }
}
