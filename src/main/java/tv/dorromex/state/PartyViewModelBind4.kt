/*
 * Receives a value from a script through the Javet-exposed function test and writes it to the view
 * model's party_leader as a nullable String. Each call sets the locked flag on state, decodes the
 * value, assigns party_leader and then clears the flag. Any Exception thrown while decoding or
 * assigning goes to CoreRuntime.log.error, with PartyViewModelBind4Error supplying the message
 * text. The target type is fixed as String, so the type checks below resolve to the string path: a
 * null or undefined value becomes null, and anything else is read with asString().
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
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Bridges script values into [PartyViewModel.party_leader].
 *
 * @property state Runtime-managed state wrapper that owns the scripted value.
 * @property model View model updated from the script value.
 */
public class PartyViewModelBind4(
    private val state: ObservableState,
    private val model: PartyViewModel,
) : IJavetAnonymous {

    /**
     * Decodes [value] into [PartyViewModel.party_leader] while [state] is locked.
     *
     * @param value Value passed from the script.
     */
    @V8Function(name = "test")
    public fun test(value: V8Value) {
        // The flag is set before any decoding, so it stays up for the whole model write. It is
        // cleared after the try/catch, so it ends false both on success and after a caught
        // Exception.
        state.locked.set(true)
        try {
            // The subject is the fixed class String::class, so neither the Any branch nor the Unit
            // branch matches and control goes to else. The result is then cast to String? before
            // it is assigned.
            model.party_leader = when (String::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    // Null and undefined script values are checked first and become null, which
                    // clears party_leader without calling any conversion on the value.
                    if (value.isNullOrUndefined) {
                        null
                    } else if (String::class.java.superclass == ObservableState::class.java) {
                        val constructor = String::class.java.getDeclaredConstructor(
                            V8ValueObject::class.java,
                        )
                        val instance = constructor.newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance
                    } else {
                        // Matching on String::class again selects the String branch, so a non-null
                        // value is converted with asString().
                        when (String::class) {
                            String::class -> {
                                // The returned text is assigned through the String? cast. If an
                                // exception is thrown here, the assignment is skipped and
                                // party_leader keeps its previous value.
                                value.asString()
                            }
                            Boolean::class -> {
                                value.asBoolean()
                            }

                            Int::class -> {
                                value.asInt()
                            }

                            Double::class -> {
                                value.asDouble()
                            }

                            Float::class -> {
                                (value as V8ValueDouble).value.toFloat()
                            }

                            ByteArray::class -> {
                                (value as? V8ValueString)?.value?.toByteArray()
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()
                            }

                            V8ValueObject::class -> {
                                value as V8ValueObject
                            }
                            V8Value::class -> {
                                value
                            }
                            AppError::class -> {
                                AppError(message = (value as? V8ValueObject)?.getString("message") ?: value.toString())
                            }
                            else -> {
                                if (value.isNullOrUndefined) {
                                    null
                                } else {
                                    json.decodeFromString(
                                        /* deserializer = */ String.serializer().nullable,
                                        /* string = */ (value as V8ValueObject).toJsonString(),
                                    )
                                }
                            }
                        }
                    }
                }
            } as String?
        } catch (error: Exception) {
            // The error is logged with its message text taken from PartyViewModelBind4Error and is
            // not rethrown, so the script's call to test returns normally.
            CoreRuntime.log.error(error, PartyViewModelBind4Error)
        }
        // This line runs after both the success path and a caught failure, clearing the flag that
        // was set at the start.
        state.locked.set(false)
    }
}
