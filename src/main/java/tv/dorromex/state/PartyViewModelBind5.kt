/*
 * Receives a value from a script through the Javet-exposed function test and writes it to the view
 * model's users as an Array<PartyUser>. Each call sets the locked flag on state, decodes the
 * value, assigns users and then clears the flag. Any Exception thrown along the way goes to
 * CoreRuntime.log.error with PartyViewModelBind5Error. With Array<PartyUser> as the fixed target
 * type, none of the primitive, byte, V8 or AppError branches match. A non-null value is therefore
 * turned into JSON text by the script engine and decoded with kotlinx.serialization into PartyUser
 * elements.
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
import kotlinx.serialization.builtins.ArraySerializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Bridges script values into [PartyViewModel.users].
 *
 * @property state Runtime-managed state wrapper that owns the scripted value.
 * @property model View model updated from the script value.
 */
public class PartyViewModelBind5(
    private val state: ObservableState,
    private val model: PartyViewModel,
) : IJavetAnonymous {

    /**
     * Decodes [value] into [PartyViewModel.users] while [state] is locked.
     *
     * @param value Value passed from the script.
     */
    @V8Function(name = "test")
    public fun test(value: V8Value) {
        // The flag is set before decoding and cleared after the try/catch, so it ends false
        // whether the decode succeeds or a caught Exception is logged.
        state.locked.set(true)
        try {
            // Array<PartyUser>::class is neither Any nor Unit, so the else branch produces the
            // value. The result is cast to the non-null Array<PartyUser> before it is assigned.
            model.users = when (Array<PartyUser>::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    if (value.isNullOrUndefined) {
                        null
                    } else if (Array<PartyUser>::class.java.superclass == ObservableState::class.java) {
                        val constructor = Array<PartyUser>::class.java.getDeclaredConstructor(
                            V8ValueObject::class.java,
                        )
                        val instance = constructor.newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance
                    } else {
                        // None of the listed classes equals Array<PartyUser>::class, so control
                        // passes every branch and reaches the JSON decoding in else.
                        when (Array<PartyUser>::class) {
                            String::class -> {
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
                                    // For example, a script array of two user objects gives JSON
                                    // text from toJsonString(), and
                                    // ArraySerializer(PartyUser.serializer()) decodes it into a
                                    // two-element Array<PartyUser>. A value that is not a
                                    // V8ValueObject fails the cast first. JSON that is malformed
                                    // or does not match PartyUser makes decodeFromString throw.
                                    // Both failures end in the catch below, and users stays
                                    // unchanged.
                                    json.decodeFromString(
                                        /* deserializer = */ ArraySerializer(PartyUser.serializer()),
                                        /* string = */ (value as V8ValueObject).toJsonString(),
                                    )
                                }
                            }
                        }
                    }
                }
            } as Array<PartyUser>
        } catch (error: Exception) {
            // The failure is logged with its message text from PartyViewModelBind5Error and is not
            // rethrown, so the script's call returns normally.
            CoreRuntime.log.error(error, PartyViewModelBind5Error)
        }
        // This line runs on both the success and the caught-failure paths, clearing the flag set
        // at the start of the call.
        state.locked.set(false)
    }
}
