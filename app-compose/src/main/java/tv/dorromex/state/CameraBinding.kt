/*
 * Lets script code set voiceState.camera by calling test with a V8 value. The value goes through
 * when expressions keyed on the target class, which for Boolean settle on asBoolean, and the
 * result is assigned to camera. The observable's locked flag is raised before decoding and lowered
 * after, and decode exceptions are logged instead of thrown.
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
 * Binding Boolean [voiceState.camera]
 */
class CameraBinding(
    private val observable: ObservableState,
    private val voiceState: VoiceState,
) : IJavetAnonymous {
    /**
     * Javet exposes this method to JavaScript under the name test.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observable.locked.set(true)
        try {
            // The assignment happens only after the whole expression evaluates, so any throw
            // inside it leaves camera unchanged.
            voiceState.camera = when (Boolean::class) {
                Unit::class, Any::class -> Unit as Boolean
                else -> when {
                    // Null or undefined gives null, which the final non-null cast rejects, so such
                    // input is logged and ignored.
                    value.isNullOrUndefined() -> null
                    // java.lang.Boolean extends Object, not ObservableState, so this branch is
                    // skipped.
                    Boolean::class.javaObjectType.superclass == ObservableState::class.java ->
                        Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null).also {
                                val instance = it as ObservableState
                                instance.bridge(value as V8ValueObject)
                                println("Created instance $instance")
                            }

                    else -> when (Boolean::class) {
                        String::class -> value.asString()
                        // This is the only branch reached for Boolean; a script true becomes true.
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
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        // Reached after success and after a caught exception alike.
        observable.locked.set(false)
    }
}
