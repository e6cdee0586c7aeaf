/*
 * Receives a value from JavaScript through the Javet-bound test method, converts it to a String or
 * null, and writes it to partyState.id while the shared state's locked flag is held true. The type
 * dispatch is fixed at String. String's superclass is Object, so the ObservableState branch never
 * runs, and the inner match selects value.asString().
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

// Decodes the "id" value pushed from JS and stores it on the party state.
class PartyStateBindInlinedBind3(
    private val state: ObservableState,
    private val partyState: PartyState
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set before decoding and cleared after the try, so the id assignment happens while locked
        // is true. Failures are logged rather than thrown, so the flag is still reset.
        state.locked.set(true)
        try {
            val item = when (String::class) {
                Unit::class -> Unit
                Any::class -> Unit
                else -> {
                    // JS null or undefined clears partyState.id instead of keeping the previous
                    // value.
                    if (value.isNullOrUndefined()) null
                    else if (String::class.java.superclass == ObservableState::class.java) {
                        val constructor = String::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        val instance = constructor.newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")

                        instance
                    } else when (String::class) {
                        // This is the branch actually taken; for example, a JS string "p1" is
                        // assigned to id as "p1".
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

                        else -> if (!value.isNullOrUndefined()) json.decodeFromString<String?>(
                            (value as V8ValueObject).toJsonString()
                        ) else null
                    }
                }
            }
            // Reached only if the conversion above did not throw; item here is either a String or
            // null, matching the nullable property.
            partyState.id = item as String?
        } catch (e: Exception) {
            // Logs with String's class in the message and does not rethrow; id keeps its prior
            // value.
            CoreRuntime.log.error(e) { "Unable to decode state value ${String::class}" }
        }
        state.locked.set(false)
    }
}
