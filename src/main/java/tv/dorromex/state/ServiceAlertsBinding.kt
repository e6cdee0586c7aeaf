/*
 * Exposes the V8 function "test", which takes a JavaScript value, turns it into an array of
 * ServiceAlert and writes it to ExtractorState.alerts. The shared ObservableState is marked locked
 * while this runs and unlocked once decoding has finished or its Exception has been logged.
 * Array<ServiceAlert>::class equals none of the classes tested in the switches, so each non-null
 * value is handled by the JSON decode.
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

class ServiceAlertsBinding(
    private val state: ObservableState,
    private val extractor: ExtractorState
) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Locking comes first and unlocking comes after the try/catch, so a caught decode failure
        // still leaves the flag cleared.
        this.state.locked.set(true)
        try {
            val data: Array<ServiceAlert> = when (Array<ServiceAlert>::class) {
                Any::class -> Unit as Array<ServiceAlert>
                Unit::class -> Unit as Array<ServiceAlert>
                else -> if (value.isNullOrUndefined) {
                    // Null and undefined from JavaScript are turned into an exception here, which
                    // the catch below logs.
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.ServiceAlert>")
                } else {
                    // The superclass of an array class is Object, so this check fails and control
                    // falls into the class switch. There, only the else branch applies: the value
                    // is cast to V8ValueObject, written as a JSON string and decoded with the
                    // shared json instance. A JS primitive fails that cast with
                    // ClassCastException.
                    val result = if (Array<ServiceAlert>::class.java.superclass == ObservableState::class.java) {
                        val instance = Array<ServiceAlert>::class.java
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance as Array<ServiceAlert>
                    } else when (Array<ServiceAlert>::class) {
                        String::class -> value.asString() as Array<ServiceAlert>
                        Boolean::class -> value.asBoolean() as Array<ServiceAlert>
                        Int::class -> value.asInt() as Array<ServiceAlert>
                        Double::class -> value.asDouble() as Array<ServiceAlert>
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Array<ServiceAlert>
                        ByteArray::class -> (
                            (value as? V8ValueString)?.value
                                ?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                        ) as Array<ServiceAlert>
                        V8ValueObject::class -> (value as V8ValueObject) as Array<ServiceAlert>
                        V8Value::class -> value as Array<ServiceAlert>
                        AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: "$value") as Array<ServiceAlert>
                        else -> json.decodeFromString<Array<ServiceAlert>>((value as V8ValueObject).toJsonString())
                    }
                    result
                }
            }
            // The alerts are replaced only when decoding succeeds; on failure the old array stays.
            this.extractor.alerts = data
        } catch (e: Exception) {
            // Failures are logged with the ServiceAlertsDecodeError message and swallowed, so the
            // JavaScript call returns normally.
            CoreRuntime.log.error(e, ::ServiceAlertsDecodeError)
        }
        this.state.locked.set(false)
    }
}
