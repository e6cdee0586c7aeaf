/*
 * Gives script code a function, exposed to V8 as "test", that decodes a value and stores it in the
 * model's controls Boolean. state.locked is set to true before the write and back to false
 * afterwards. The type switch is fixed to Boolean and always resolves to value.asBoolean(). Any
 * Exception thrown inside the try, such as null input, is logged and swallowed, so controls keeps
 * its earlier value.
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
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// State: controls
class PartyViewModelBind10(private val state: ObservableState, private val model: PartyViewModel) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock is set before decoding and only cleared after the try/catch. Both a successful
        // write and a caught failure therefore end unlocked.
        state.locked.set(true)
        try {
            // The target type Boolean matches neither Any nor Unit, so the else branch supplies
            // the value. That value is then cast to Boolean.
            model.controls = when (Boolean::class as KClass<*>) {
                Any::class -> {}
                Unit::class -> {}
                else -> {
                    if (value.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    when {
                        // The superclass of java.lang.Boolean is Object, so the ObservableState
                        // construction path is skipped here.
                        Boolean::class.javaObjectType.superclass == ObservableState::class.java -> (Boolean::class.javaObjectType
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState)
                            .apply {
                                bridge(value as V8ValueObject)
                            }
                            .also { println("Created instance $it") }

                        else -> when (Boolean::class as KClass<*>) {
                            String::class -> value.asString()
                            // This branch is the one taken for controls. For example, a JS false
                            // becomes false in the model.
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt()
                            Double::class -> value.asDouble()
                            Float::class -> (value as V8ValueDouble).value.toFloat()
                            ByteArray::class -> ((value as? V8ValueString)?.value?.encodeToByteArray()) ?: ((value as? V8ValueArrayBuffer)?.toBytes())
                            ?: (value as? V8ValueTypedArray)?.toBytes()
                            V8ValueObject::class -> value as V8ValueObject
                            V8Value::class -> value
                            AppError::class -> AppError(
                                message = when (value) {
                                    is V8ValueObject -> value.getString("message") ?: value.toString()
                                    else -> value.toString()
                                }
                            )

                            else -> {
                                if (value.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                                }
                                json.decodeFromString<Boolean>((value as V8ValueObject).toJsonString())
                            }
                        }
                    }
                }
            } as Boolean
        } catch (exception: Exception) {
            CoreRuntime.log.error(exception) { "Unable to decode state value ${Boolean::class}" }
        }
        state.locked.set(false)
    }
}
