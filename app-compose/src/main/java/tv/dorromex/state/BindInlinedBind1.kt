/*
 * Takes a value handed in from JavaScript through Javet, turns it into a User and writes it to
 * SettingsViewModel.user. The test method raises state.locked, then decodes along a branch chosen
 * by the fixed target class, not by the incoming value. It then stores the result and logs any
 * Exception through CoreRuntime.log with BindInlinedBind1Error before lowering locked again. For a
 * User that is neither a listed type nor a direct ObservableState subclass, the value must be a JS
 * object, which is decoded from its JSON text.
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
import kotlin.reflect.KClass
import kotlinx.serialization.builtins.nullable
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Implements Javet's IJavetAnonymous so an instance can be bound onto a JS object, exposing test
 * to scripts.
 */
class BindInlinedBind1(
    private val state: ObservableState,
    private val model: SettingsViewModel,
): IJavetAnonymous
{
    // Decodes the value sent from JS and stores it as the view model's user
    @V8Function(name = "test")
    fun test(value: V8Value)
    {
        state.locked.set(true)
        try
        {
            val decoded: User? = when (val type: KClass<*> = User::class) {
                Any::class -> {
                    Unit as User
                }
                Unit::class -> {
                    Unit as User
                }
                else -> {
                    // Null or undefined skips every conversion and yields null, so model.user is
                    // set to null.
                    if (value.isNullOrUndefined) {
                        null
                    } else {
                        // Only a class whose direct superclass is ObservableState takes this path.
                        // It is built through its V8ValueObject constructor with null and then
                        // bridged to the JS object, so a non-object value fails the cast and is
                        // logged.
                        if (User::class.java.superclass == ObservableState::class.java) {
                            (User::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState)
                                .also {
                                    it.bridge(value as V8ValueObject)
                                    println("Created instance $it")
                                } as User
                        } else {
                            when (type) {
                                String::class -> value.asString() as User?
                                Boolean::class -> value.asBoolean() as User
                                Int::class -> value.asInt() as User
                                Double::class -> value.asDouble() as User
                                Float::class -> (value as V8ValueDouble).value.toFloat() as User
                                // Tries, in order, the string's bytes (Kotlin's default UTF-8),
                                // then an ArrayBuffer, then a typed array; any other value gives
                                // null.
                                ByteArray::class -> (
                                        (value as? V8ValueString)?.value?.toByteArray()
                                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                            ?: (value as? V8ValueTypedArray)?.toBytes()
                                        ) as User?
                                V8ValueObject::class -> value as V8ValueObject as User
                                V8Value::class -> value as User
                                // Uses the object's message property and falls back to toString
                                // when the value is not an object or the property comes back null.
                                // For example, a JS Error with message "x" gives AppError("x").
                                AppError::class -> {
                                    var errorObject: V8ValueObject? = null
                                    val message = (
                                            if (value is V8ValueObject) {
                                                (
                                                        value.let {
                                                            errorObject = it
                                                            errorObject
                                                        }?.getString("message")
                                                            ?: value.toString()
                                                        )
                                            } else {
                                                value.toString()
                                            }
                                            )
                                    AppError(message) as User
                                }
                                else -> {
                                    if (value.isNullOrUndefined) {
                                        null
                                    } else {
                                        // A JS primitive such as a number or string fails this
                                        // cast with ClassCastException, which is caught below and
                                        // leaves model.user unchanged.
                                        val jsonText = value.let { actual -> actual as V8ValueObject }.toJsonString()
                                        jsonText.let {
                                            // Malformed JSON, or JSON that does not match User,
                                            // throws here and is logged by the catch.
                                            json.decodeFromString(User.serializer().nullable, it)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when decoding did not throw, so a failed decode keeps the previous
            // user.
            model.user = decoded
        }
        catch (e: Exception)
        {
            val log = CoreRuntime.log
            log.error(e, BindInlinedBind1Error)
        }
        // Runs after both success and a caught Exception, so locked is true for the whole decode
        // and model write.
        state.locked.set(false)

    }
}
