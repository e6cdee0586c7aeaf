/*
 * Receives a value from JavaScript through the function exposed as "test", decodes it into a
 * Map<String, User> and stores it in the party state's users_by_id field. The when chain is keyed
 * on the constant Map::class, which matches none of the primitive, byte, V8 or AppError branches.
 * A non-null argument therefore reaches the final fallback: it is cast to a V8 object, serialized
 * with toJsonString and decoded by the shared json instance. The locked flag is set before the
 * decode and cleared after it. Failures are logged and leave users_by_id unchanged.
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

class PartyStateBindHandler10(
    private val state: ObservableState,
    private val partyState: PartyState,
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        state.locked.set(true)

        try {
            partyState.users_by_id = when (Map::class) {
                // Any
                Any::class -> Unit as Map<String, User>

                // Unit
                Unit::class -> Unit as Map<String, User>

                else -> when {
                    // Casting null to the non-null map type throws, so a null or undefined
                    // argument lands in the catch block and the field keeps its previous value.
                    value.isNullOrUndefined -> null as Map<String, User>

                    // ObservableState
                    Map::class.java.superclass == ObservableState::class.java -> {
                        // java.util.Map is an interface with no superclass, so this
                        // reflective-construction branch is not taken for this field.
                        val params = arrayOf<Class<*>>(V8ValueObject::class.java)

                        @Suppress("UNCHECKED_CAST")
                        val instance = (Map::class.java
                            .getDeclaredConstructor(*params)
                            .newInstance(null) as ObservableState)

                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")

                        instance as Map<String, User>
                    }

                    else -> when (Map::class) {
                        // Simple primitives
                        String::class -> value.asString() as Map<String, User>
                        Boolean::class -> value.asBoolean() as Map<String, User>
                        Int::class -> value.asInt() as Map<String, User>
                        Double::class -> value.asDouble() as Map<String, User>
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Map<String, User>

                        // Special primitive-like
                        ByteArray::class -> (
                                ((value as? V8ValueString)?.value?.toByteArray()
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes())
                                    ?: (value as? V8ValueTypedArray)?.toBytes()) as Map<String, User>

                        V8ValueObject::class -> (value as V8ValueObject) as Map<String, User>
                        V8Value::class -> value as Map<String, User>

                        // Errors take the JS "message" property, or the value's string form
                        AppError::class ->
                            AppError(
                                (value as? V8ValueObject)?.getString("message")
                                    ?: value.toString()
                            ) as Map<String, User>

                        // Last fallback: decode the value's JSON form
                        else -> when {
                            value.isNullOrUndefined -> null as Map<String, User>
                            else ->
                                (value as V8ValueObject).toJsonString()!!.let {
                                    // For a JS object such as {"u1": {...}}, each key becomes a
                                    // map key and each value is decoded as a User. A primitive
                                    // argument fails the V8ValueObject cast above and is logged
                                    // instead.
                                    json.decodeFromString<Map<String, User>>(it)
                                }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Catches the cast, JSON and null failures above; the message names the target class.
            CoreRuntime.log.error(ex) { "Unable to decode state value ${Map::class}" }
        }

        // Runs whether the assignment succeeded or the exception was logged, so the lock is
        // cleared on both paths.
        state.locked.set(false)
    }

}
