/*
 * Lets a JavaScript caller write the volume setting by invoking a function registered under the
 * name test. The V8 argument is converted through a when-chain on the fixed target class Double,
 * which picks value.asDouble(), and the result is assigned to settings.volume through a bound
 * property reference. The ObservableState's locked flag is set for the length of the conversion
 * and assignment and cleared when it is done. Exceptions from conversion or the final cast are
 * logged, and volume is left as it was.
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
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class SettingsStateVolumeBinding(
    private val state: ObservableState,
    private val settings: SettingsState
) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Locking comes first, so the flag is already set when volume's setter is invoked further
        // down.
        state.locked.set(true)
        try {
            @Suppress("IMPLICIT_CAST_TO_ANY")
            val x = when (Double::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    // null and undefined fail the final cast
                    if (value.isNullOrUndefined()) null
                    else when {
                        // The Java superclass of Double is Number, so the check for an
                        // ObservableState subclass is false and no instance is built reflectively.
                        Double::class.javaObjectType.superclass == ObservableState::class.java -> {
                            (Double::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState).apply {
                                bridge(value as V8ValueObject)
                            }.also { println("Created instance $it") }
                        }
                        Double::class == String::class -> value.asString()
                        Double::class == Boolean::class -> value.asBoolean()
                        Double::class == Int::class -> value.asInt()
                        // For the Double target this is the branch selected; a V8 number 1.0
                        // becomes x = 1.0.
                        Double::class == Double::class -> value.asDouble()
                        Double::class == Float::class -> (value as V8ValueDouble).value.toFloat()
                        Double::class == ByteArray::class -> {
                            (value as? V8ValueString)?.value?.toByteArray() ?: run {
                                (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()
                            }
                        }
                        Double::class == V8ValueObject::class -> value as V8ValueObject
                        Double::class == V8Value::class -> value
                        Double::class == AppError::class -> {
                            val msg = (value as? V8ValueObject)?.run {
                                getString("message")
                            }
                            AppError(msg ?: value.toString())
                        }
                        else -> {
                            if (value.isNullOrUndefined()) null
                            else {
                                // The JSON path turns the object into text and decodes it as a
                                // Double; for a primitive V8 value the cast to V8ValueObject
                                // throws and the failure is logged.
                                val text = (value as V8ValueObject).toJsonString()!!
                                // we have json? great, let's parse it and return it
                                json.decodeFromString(json.serializersModule.serializer<Double>(), text)
                            }
                        }
                    }
                }
            }
            // Assigns through the setter of settings.volume; a null x throws before the setter is
            // called.
            settings::volume.set(x as Double)
        } catch (ex: Exception) {
            // Logging here keeps the exception from reaching the JavaScript caller, and volume
            // stays unchanged.
            CoreRuntime.log.error(ex) { "Unable to decode state value ${Double::class}" }
        }
        // This is reached on success and after a logged failure, so the flag does not remain set
        // after a caught Exception.
        state.locked.set(false)
    }
}
