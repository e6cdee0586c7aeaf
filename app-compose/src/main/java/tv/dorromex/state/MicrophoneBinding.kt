/*
 * Decodes a V8 value passed from script into a Boolean and stores it in voiceState.microphone.
 * Decoding is a when on the target class: Boolean skips the Unit/Any case and the reflective
 * ObservableState case and lands on asBoolean. The observable's locked flag brackets the decode
 * and assignment, and any Exception is caught and logged so the script call does not fail.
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
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/*
 * Binding Boolean [voiceState.microphone]
 */
class MicrophoneBinding(
    private val observable: ObservableState,
    private val voiceState: VoiceState,
) : IJavetAnonymous {
    /**
     * Registered with Javet as the JavaScript function test; the argument is whatever the script
     * passed.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observable.locked.set(true)
        try {
            // If decoding throws, the assignment never runs and microphone keeps its previous
            // value.
            voiceState.microphone = when (Boolean::class) {
                Unit::class, Any::class -> Unit as Boolean
                else -> when {
                    // This null then fails the cast to non-null Boolean at the end, landing in the
                    // catch.
                    value.isNullOrUndefined() -> null
                    Boolean::class.javaObjectType.superclass == ObservableState::class.java ->
                        Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null).also {
                                val instance = it as ObservableState
                                instance.bridge(value as V8ValueObject)
                                println("Created instance $instance")
                            }

                    else -> when (Boolean::class) {
                        String::class -> value.asString()
                        // Example: a script false arrives here and is stored as false.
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
                        else -> json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
                    }
                }
            } as Boolean
        } catch (e: Exception) {
            // Logs the target as class kotlin.Boolean alongside the exception.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        // Cleared after the try, whether decoding succeeded or was caught.
        observable.locked.set(false)
    }
}
