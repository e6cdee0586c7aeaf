/*
 * Exposes a JavaScript-callable "test" function through Javet that turns an incoming V8 value into
 * a Kotlin Double and passes it to SettingsState.setApi. The shared ObservableState lock flag
 * stays raised for the whole decode-and-store step. Any exception on the way is logged with
 * SettingsStateBind10Message, so it never reaches the JS caller.
 */
package tv.dorromex.state

import tv.dorromex.runtime.util.json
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

class SettingsStateBind10(
    private val observableState: ObservableState,
    private val settingsState: SettingsState
) : IJavetAnonymous {
    // Decodes the value coming from JS and stores it while the state is locked against echoing it back.
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Raised before decoding, so the lock covers both the conversion and the setApi call.
        observableState.locked.set(true)
        try {
            // The subject is the fixed Double::class, so the Unit/Any branch never matches and
            // control always takes the else branch.
            val decoded = when (Double::class) {
                Unit::class, Any::class -> {
                    Unit
                }

                else -> {
                    // JS null and undefined both become Kotlin null here.
                    if (value.isNullOrUndefined) {
                        null
                    } else if (Double::class.java.superclass == ObservableState::class.java) {
                        val constructor =
                            Double::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        val instance = constructor.newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance
                    } else {
                        // The String, Boolean and Int branches fail in turn, and Double matches: a
                        // JS number 2.5 yields value.asDouble(), which is 2.5.
                        when (Double::class) {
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
                            AppError::class -> {
                                val error = if (value is V8ValueObject) value else null
                                AppError(error?.getString("message") ?: value.toString())
                            }

                            else -> if (value.isNullOrUndefined) {
                                null
                            } else {
                                val serialized = (value as V8ValueObject).toJsonString()
                                json.decodeFromString<Double>(serialized)
                            }
                        }
                    }
                }
            } as Double
            settingsState.setApi(decoded)
        } catch (exception: Exception) {
            CoreRuntime.log.error(exception, SettingsStateBind10Message)
        }
        // Runs after both the success path and the caught-exception path.
        observableState.locked.set(false)
    }
}
