/*
 * Exposes a JS function named test that converts a V8 value into an AppError and stores it in
 * ExtractorState.player_error while the ObservableState lock is set. The conversion tests the
 * target class AppError in turn. Null or undefined yields null, an ObservableState subclass is
 * built reflectively and bridged, and otherwise the object's message becomes the error text.
 * Failures are logged and leave the previous error unchanged.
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

// Called from JS: decodes the passed value and stores it as the extractor's player error.
@Suppress("unused")
class ExtractorStateBindDecoder(
    private val observableState: ObservableState,
    private val extractorState: ExtractorState
) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set before decoding so the state reads as locked while player_error changes, and cleared
        // at the end.
        observableState.locked.set(true)
        try {
            @Suppress("UNCHECKED_CAST")
            extractorState.player_error = (when (AppError::class) {
                Unit::class -> Unit
                Any::class -> Unit
                else -> {
                    // JS null or undefined clears the error, so test(undefined) leaves
                    // player_error null.
                    if (value.isNullOrUndefined()) null
                    else when {
                        (AppError::class.java.superclass == ObservableState::class.java) -> {
                            // This needs a constructor taking one V8ValueObject; it is passed
                            // null, and the JS object is attached afterwards through bridge.
                            val instance = AppError::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(value as V8ValueObject)
                            println("Created instance $instance")
                            instance
                        }

                        else -> when (AppError::class) {
                            String::class -> value.asString()
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt()
                            Double::class -> value.asDouble()
                            Float::class -> (value as V8ValueDouble).value.toFloat()
                            // Strings become UTF-8 bytes, while buffers and typed arrays are
                            // copied out as raw bytes.
                            ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()

                            V8ValueObject::class -> value as V8ValueObject
                            V8Value::class -> value
                            else -> when (AppError::class) {
                                AppError::class -> {
                                    val v8ValueObject = if (value is V8ValueObject) value else null
                                    // For {message: "boom"} this gives AppError("boom"), while a
                                    // non-object such as the string "x" falls back to
                                    // value.toString().
                                    AppError(v8ValueObject?.getString("message") ?: value.toString())
                                }

                                else -> (value as V8ValueObject).toJsonString()
                                    .let {
                                        json.decodeFromString(AppError.serializer().nullable, it!!)
                                    }
                            }
                        }
                    }
                }
            }) as AppError?
        } catch (ex: Exception) {
            // Catching here lets the unlock below still run. The assignment never happened, so
            // player_error keeps its old value.
            CoreRuntime.log.error(ex, UnableToDecodeStateMessage)
        }
        observableState.locked.set(false)
    }
}
