/*
 * Turns a V8 value from script into a Voice and stores it in voiceState.voice. Unless Voice
 * extends ObservableState, a non-null value is read as JSON text and decoded with the nullable
 * Voice serializer. The observable's locked flag is set for the decode and reset after, with
 * exceptions logged rather than rethrown.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/*
 * Binding Voice [voiceState.voice]
 */
class VoiceBinding(
    private val observable: ObservableState,
    private val voiceState: VoiceState,
) : IJavetAnonymous {
    /**
     * Javet calls this when script invokes test on the bound object.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observable.locked.set(true)
        try {
            voiceState.voice = when (Voice::class) {
                Unit::class, Any::class -> Unit as Voice
                else -> when {
                    // Null or undefined passes the final Voice? cast, so it sets voice to null.
                    value.isNullOrUndefined() -> null
                    // If Voice extends ObservableState, a new instance is built reflectively and
                    // bridged to the script object instead of decoded.
                    Voice::class.java.superclass == ObservableState::class.java ->
                        Voice::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null).also {
                                val instance = it as ObservableState
                                instance.bridge(value as V8ValueObject)
                                println("Created instance $instance")
                            }

                    else -> when (Voice::class) {
                        // Voice is not among these classes, so decoding falls to the JSON case at
                        // the end, which needs an object argument; a string or number fails that
                        // cast and is logged.
                        String::class -> value.asString()
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> (value as V8ValueDouble).value.toFloat()
                        ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()

                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value
                        AppError::class -> AppError((if (value is V8ValueObject) value.getString("message") else null) ?: value.toString())
                        else -> json.decodeFromString(Voice.serializer().nullable, (value as V8ValueObject).toJsonString())
                    }
                }
            } as Voice?
        } catch (e: Exception) {
            // The message names Voice's class; voice stays unchanged after a failure.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Voice::class}" }
        }
        // Runs whether or not decoding succeeded.
        observable.locked.set(false)
    }
}
