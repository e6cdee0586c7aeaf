/*
 * Decodes a value passed from JavaScript into a Kotlin Boolean and writes it to the voice_error
 * property of a PartyViewModel. Control enters through test, runs a type dispatch keyed on the
 * fixed class Boolean that settles on Javet's asBoolean, and ends in a single assignment. The
 * shared ObservableState's locked flag is raised before decoding and lowered afterwards, and any
 * Exception is logged rather than rethrown.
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

// Decodes a JS value into a Boolean and stores it as the view model's voice_error flag
class VoiceErrorBinding(private val state: ObservableState, private val model: PartyViewModel): IJavetAnonymous {
    /**
     * Exposed to JS under the name test through V8Function; it returns nothing, and its only
     * effect is the model write.
     */
    @V8Function(name="test") fun test(value: V8Value) {
        state.locked.set(true)
        try {
            // The subject is always Boolean::class, so neither the Any nor the Unit arm matches
            // and the else arm runs.
            val v = when (Boolean::class) {
                 Any::class -> {
                    Unit
                }
                 Unit::class -> {
                    Unit
                }
                else -> {
                    // A JS null or undefined throws here; the catch logs it and voice_error keeps
                    // its previous value.
                    if (value.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    // Boolean's boxed Java type extends Object, not ObservableState, so this is
                    // false and the conversion chain below is used.
                    if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                        val s = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        s.bridge(value as V8ValueObject)
                        println("Created instance $s")
                        s
                    } else {
                        if (Boolean::class == String::class) {
                             value.asString()
                        } else if (Boolean::class == Boolean::class) {
                             value.asBoolean()
                        } else if (Boolean::class == Int::class) {
                             value.asInt()
                        } else if (Boolean::class == Double::class) {
                             value.asDouble()
                        } else if (Boolean::class == Float::class) {
                             (value as V8ValueDouble).value.toFloat()
                        } else if (Boolean::class == ByteArray::class) {
                             ((value as? V8ValueString)?.value?.toByteArray()) ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()
                        } else if (Boolean::class == V8ValueObject::class) {
                             value as V8ValueObject
                        } else if (Boolean::class == V8Value::class) {
                             value
                        } else if (Boolean::class == AppError::class) {
                             AppError(((value as? V8ValueObject)?.getString("message") ?: value.toString()))
                        } else {
                             if (value.isNullOrUndefined) {
                                 throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                             }
                             json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
                        }
                    }
                }
            }
            // v is typed Any because the arms yield different types; with a Boolean target the
            // chosen arm yields a Boolean, so the cast holds.
            model.voice_error = v as Boolean
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        // Runs after a normal write and after a caught Exception alike.
        state.locked.set(false)
    }
}
