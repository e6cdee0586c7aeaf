/*
 * Takes a value handed in from JavaScript through Javet, turns it into a Boolean and writes it to
 * SettingsViewModel.voice. The test method raises state.locked, decodes the value, and stores the
 * result. It logs any Exception through CoreRuntime.log with BindInlinedBind3Error and then lowers
 * locked. With Boolean as the fixed target, the only branch that can produce a value is the
 * Boolean case in the inner when.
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
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Exposed to scripts through Javet's IJavetAnonymous binding; test only reads state and model.
 */
class BindInlinedBind3(
    private val state: ObservableState,
    private val model: SettingsViewModel,
): IJavetAnonymous
{
    // Decodes the value sent from JS and stores it as the view model's voice flag
    @V8Function(name = "test")
    fun test(value: V8Value)
    {
        // locked remains true through decoding and the voice write, and is cleared at the end of
        // test.
        state.locked.set(true)
        try
        {
            val decoded: Boolean = when (val type: KClass<*> = Boolean::class) {
                Any::class -> {
                    Unit as Boolean
                }
                Unit::class -> {
                    Unit as Boolean
                }
                else -> {
                    // A non-null Boolean cannot hold JS null or undefined, so either one raises
                    // NullPointerException. The catch logs it and leaves voice unchanged.
                    if (value.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    } else {
                        // Boolean::class.java is the primitive boolean class, whose superclass is
                        // null, so this test is false for this type.
                        if (Boolean::class.java.superclass == ObservableState::class.java) {
                            (Boolean::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState)
                                .also {
                                    it.bridge(value as V8ValueObject)
                                    println("Created instance $it")
                                } as Boolean
                        } else {
                            when (type) {
                                String::class -> value.asString() as Boolean
                                // The branch selected for a Boolean target; how a non-boolean JS
                                // value converts is left to Javet's asBoolean.
                                Boolean::class -> value.asBoolean()
                                Int::class -> value.asInt() as Boolean
                                Double::class -> value.asDouble() as Boolean
                                Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean
                                ByteArray::class -> (
                                        (value as? V8ValueString)?.value?.toByteArray()
                                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                            ?: (value as? V8ValueTypedArray)?.toBytes()
                                        ) as Boolean
                                V8ValueObject::class -> value as V8ValueObject as Boolean
                                V8Value::class -> value as Boolean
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
                                    AppError(message) as Boolean
                                }
                                else -> {
                                    if (value.isNullOrUndefined) {
                                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                                    }
                                    // On this path only a JS object passes the cast, and its JSON
                                    // text is then decoded with the Boolean serializer.
                                    val jsonText = value.let { actual -> actual as V8ValueObject }.toJsonString()
                                    jsonText.let {
                                        json.decodeFromString(Boolean.serializer(), it)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when decoding did not throw, so a failed decode keeps the previous
            // voice value.
            model.voice = decoded
        }
        catch (e: Exception)
        {
            // Every Exception from decoding or from the voice setter is logged here, with
            // BindInlinedBind3Error supplying the message. The JS caller still gets a normal
            // return.
            val log = CoreRuntime.log
            log.error(e, BindInlinedBind3Error)
        }
        // Runs after both the success path and a caught Exception.
        state.locked.set(false)

    }
}
