/*
 * Exposes to JavaScript a test function that reads a V8 value as a Boolean and assigns it to the
 * autojoin flag of the provided SettingsState. Decoding is a when-chain over the fixed target
 * class Boolean, in which the matching branch is value.asBoolean(); the remaining branches cover
 * other target types and a JSON fallback. The ObservableState's locked flag brackets the whole
 * decode-and-assign sequence. Null, undefined or undecodable input produces an exception that is
 * logged instead of propagated, and autojoin is then not assigned.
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

/**
 * Update a value in the state object based on the passed dynamic type
 * */
class SettingsStateAutojoinBinding(
    private val state: ObservableState,
    private val settings: SettingsState
) : IJavetAnonymous {
    // Bindings update the original state value. The state stays locked
    // until the function call has ended
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The flag is set before value is inspected, so even a failing decode runs with the state
        // locked.
        state.locked.set(true)
        try {
            @Suppress("IMPLICIT_CAST_TO_ANY")
            val x = when (Boolean::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    // null and undefined fail the final cast
                    if (value.isNullOrUndefined()) null
                    else when {
                        // statemachine decoding (decode nested statemachines)
                        Boolean::class.javaObjectType.superclass == ObservableState::class.java -> {
                            (Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState).apply {
                                bridge(value as V8ValueObject)
                            }.also { println("Created instance $it") }
                        }
                        Boolean::class == String::class -> value.asString()
                        // This is the first true condition for Boolean, so x becomes
                        // value.asBoolean(); a V8 true gives x = true.
                        Boolean::class == Boolean::class -> value.asBoolean()
                        Boolean::class == Int::class -> value.asInt()
                        Boolean::class == Double::class -> value.asDouble()
                        Boolean::class == Float::class -> (value as V8ValueDouble).value.toFloat()
                        Boolean::class == ByteArray::class -> {
                            (value as? V8ValueString)?.value?.toByteArray() ?: run {
                                (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()
                            }
                        }
                        Boolean::class == V8ValueObject::class -> value as V8ValueObject
                        Boolean::class == V8Value::class -> value
                        Boolean::class == AppError::class -> {
                            val msg = (value as? V8ValueObject)?.run {
                                getString("message")
                            }
                            AppError(msg ?: value.toString())
                        }
                        else -> {
                            if (value.isNullOrUndefined()) null
                            else {
                                // Objects are re-encoded as JSON and parsed with Boolean's
                                // serializer; a value that is not a V8ValueObject fails the cast,
                                // and the catch below handles it.
                                val text = (value as V8ValueObject).toJsonString()!!
                                // we have json? great, let's parse it and return it
                                json.decodeFromString(json.serializersModule.serializer<Boolean>(), text)
                            }
                        }
                    }
                }
            }
            // The bound reference settings::autojoin calls the property's setter with the decoded
            // flag; if the cast fails, no assignment happens.
            settings::autojoin.set(x as Boolean)
        } catch (ex: Exception) {
            // The exception is logged with the target class, and autojoin keeps its earlier value.
            CoreRuntime.log.error(ex) { "Unable to decode state value ${Boolean::class}" }
        }
        // Reached after either the successful assignment or a caught and logged Exception.
        state.locked.set(false)
    }
}
