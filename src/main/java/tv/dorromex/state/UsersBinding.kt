/*
 * Accepts a V8 value from JavaScript through test and stores it as the party's user array. The
 * observable's lock is held for the whole conversion and assignment. The type checks resolve on
 * the fixed Array<User> class, so the outcome depends on the value only through its null check and
 * its decoded contents. Exceptions are logged with the users failure message.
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
import kotlinx.serialization.builtins.nullable
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class UsersBinding(
    private val observable: ObservableState,
    private val party: PartyState
) : IJavetAnonymous {
    // Converts the JS value to the user array and stores it while the state is locked.
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Locking before the try block means the flag is raised even when the conversion then
        // fails.
        observable.locked.set(true)

        try {
            // The class comparisons never look at the value, so each call takes the same route. If
            // any step throws, users is left as it was.
            party.users = when(Array<User>::class) {
                Any::class -> Unit as Array<User>
                Unit::class -> Unit as Array<User>
                else -> {
                    when {
                        // A JS null or undefined sets users to null without attempting to decode.
                        value.isNullOrUndefined -> null
                        Array<User>::class.java.superclass == ObservableState::class.java -> {
                            (Array<User>::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(
                                null
                            ) as ObservableState).apply {
                                bridge((value as V8ValueObject))

                                println("Created instance ${this}")
                            } as Array<User>
                        }

                        else -> {
                            when (Array<User>::class) {
                                String::class -> value.asString()
                                Boolean::class -> value.asBoolean()
                                Int::class -> value.asInt()
                                Double::class -> value.asDouble()
                                Float::class -> (value as V8ValueDouble).value.toFloat()
                                ByteArray::class -> {
                                    (value as? V8ValueString)?.value?.toByteArray()
                                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (value as? V8ValueTypedArray)?.toBytes()
                                }

                                V8ValueObject::class -> (value as V8ValueObject)
                                V8Value::class -> value
                                AppError::class -> {
                                    // The error text comes from the message property when the
                                    // value is an object, and from toString otherwise.
                                    AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                                }

                                else -> {
                                    // The JSON path decodes a list of user objects. For example, a
                                    // JS array of two user objects becomes an Array<User> of size
                                    // 2, and a literal null in the JSON gives null.
                                    if (value.isNullOrUndefined)
                                        null
                                    else
                                        json.decodeFromString(
                                            ArraySerializer(User.serializer()).nullable, (value as V8ValueObject).toJsonString()
                                        )
                                }
                            } as Array<User>?
                        }
                    }
                }
            }
        } catch (x: Exception) {
            // Only Exception subclasses are caught here, and each is logged with the users message
            // object.
            CoreRuntime.log.error(x, UsersDecodeFailureMessage)
        }

        // Releasing the lock last keeps the flag true until users has been assigned or the failure
        // has been logged.
        observable.locked.set(false)
    }
}
