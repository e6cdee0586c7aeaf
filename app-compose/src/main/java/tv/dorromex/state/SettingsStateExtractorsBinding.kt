/*
 * Gives JavaScript a callable test function, through Javet's V8Function annotation, that turns a
 * V8 value into a Double and stores it in the extractors property of the given SettingsState. The
 * call sets the shared ObservableState's locked flag before decoding and clears it afterwards, so
 * the setter runs while the flag is set. Conversion goes through a when-chain keyed on the target
 * class, which for Double resolves to value.asDouble(). Failures in decoding or casting, null and
 * undefined input included, are logged and the property is not written.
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

class SettingsStateExtractorsBinding(
    private val state: ObservableState,
    private val settings: SettingsState
) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The flag is raised before anything else, so it is already set while the value is decoded
        // and written.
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
                        // java.lang.Double extends java.lang.Number, not ObservableState, so this
                        // nested-state branch does not match here.
                        Double::class.javaObjectType.superclass == ObservableState::class.java -> {
                            (Double::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState).apply {
                                bridge(value as V8ValueObject)
                            }.also { println("Created instance $it") }
                        }
                        Double::class == String::class -> value.asString()
                        Double::class == Boolean::class -> value.asBoolean()
                        Double::class == Int::class -> value.asInt()
                        // This is the first condition that holds for Double, so x becomes
                        // value.asDouble(); a V8 number 0.25 yields 0.25.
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
                                // The object is serialized to JSON text and decoded with Double's
                                // serializer; a non-object value makes this cast throw, and the
                                // catch below logs it.
                                val text = (value as V8ValueObject).toJsonString()!!
                                // we have json? great, let's parse it and return it
                                json.decodeFromString(json.serializersModule.serializer<Double>(), text)
                            }
                        }
                    }
                }
            }
            // The bound property reference calls the extractors setter on settings; if the cast
            // throws, the setter is never reached.
            settings::extractors.set(x as Double)
        } catch (ex: Exception) {
            // The message names the target class, and the property keeps its previous value
            // because the set did not run.
            CoreRuntime.log.error(ex) { "Unable to decode state value ${Double::class}" }
        }
        // This runs after the successful path and after a caught Exception alike, so the flag is
        // cleared in both cases.
        state.locked.set(false)
    }
}
