package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlin.text.Charsets
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Bridge calls that invoke JavaScript functions for camera permission and
 * voice connection, converting results back into Kotlin values.
 */
open class VoiceState() : ObservableState() {

    /**
     * Calls the JS function camera_permission_granted with no arguments on this state's JS object.
     * getJs() must return a V8ValueObject, or the cast throws.
     */
    fun camera_permission_granted(): Unit {
        val js = getJs() as V8ValueObject
        val result: V8Value = js.invoke("camera_permission_granted", *arrayOf<V8Value>())
        // Convert the JS result to the Kotlin return type
        val returnClass: KClass<*> = Unit::class
        if (returnClass == Any::class) return Unit
        // returnClass is fixed to Unit, so the method returns right after the call and the JS
        // result is never inspected or converted.
        if (returnClass == Unit::class) return Unit
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        // Matches only direct subclasses of ObservableState. Deeper subclasses fall through to the
        // JSON decoding at the end.
        if (returnClass.java.superclass == ObservableState::class.java) {
            val state = returnClass.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            state.bridge(result as V8ValueObject)
            println("Created instance $state")
            return state as Unit
        }
        if (returnClass == String::class) return result.asString() as Unit
        if (returnClass == Boolean::class) return result.asBoolean() as Unit
        if (returnClass == Int::class) return result.asInt() as Unit
        if (returnClass == Double::class) return result.asDouble() as Unit
        if (returnClass == Float::class) return (result as V8ValueDouble).value.toFloat() as Unit
        if (returnClass == ByteArray::class) {
            // A JS string is turned into UTF-8 bytes, so "é" becomes 2 bytes. Binary buffers and
            // typed arrays are copied out as-is.
            return ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
        }
        if (returnClass == V8ValueObject::class) return result as V8ValueObject as Unit
        if (returnClass == V8Value::class) return result as Unit
        if (returnClass == AppError::class) {
            return AppError((result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
        }
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        json.decodeFromString(Unit.serializer(), (result as V8ValueObject).toJsonString()!!)
    }

    fun native_connect(voice: Voice?): Unit {
        val js = getJs() as V8ValueObject
        // Argument values are created through the runtime that owns js, so connect receives them
        // in the same runtime.
        val v8Runtime: V8Runtime = js.v8Runtime
        // Convert the Kotlin argument to a JS value
        val voiceClass: KClass<*> = Voice::class
        // A null voice is sent as JS null, not undefined, so connect always receives one argument.
        // The null test comes first because every later branch casts voice.
        val arg: V8Value? =
            if (voice == null) v8Runtime.createV8ValueNull()
            else if (voiceClass.java.superclass == ObservableState::class.java) (voice as ObservableState).getJs() as V8Value?
            else if (voiceClass == Unit::class) v8Runtime.createV8ValueUndefined()
            else if (voiceClass == V8Value::class) voice as V8Value
            else if (voiceClass == V8ValueObject::class) voice as V8ValueObject
            else if (voiceClass == String::class) v8Runtime.createV8ValueString(voice as String)
            else if (voiceClass == Boolean::class) v8Runtime.createV8ValueBoolean(voice as Boolean)
            else if (voiceClass == Int::class) v8Runtime.createV8ValueInteger(voice as Int)
            else if (voiceClass == Double::class) v8Runtime.createV8ValueDouble(voice as Double)
            else if (voiceClass == Float::class) v8Runtime.createV8ValueDouble((voice as Float).toDouble())
            else v8Runtime.globalObject.get<V8ValueObject>("JSON")
                .invoke<V8Value>("parse", Json.encodeToString(Voice.serializer().nullable, voice))!!
        val result: V8Value = js.invoke("connect", *arrayOf(arg))
        // Convert the JS result to the Kotlin return type
        val returnClass: KClass<*> = Unit::class
        if (returnClass == Any::class) return Unit
        // As above, the fixed Unit return type ends the method here and the value returned by
        // connect is dropped.
        if (returnClass == Unit::class) return Unit
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (returnClass.java.superclass == ObservableState::class.java) {
            val state = returnClass.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            state.bridge(result as V8ValueObject)
            println("Created instance $state")
            return state as Unit
        }
        if (returnClass == String::class) return result.asString() as Unit
        if (returnClass == Boolean::class) return result.asBoolean() as Unit
        if (returnClass == Int::class) return result.asInt() as Unit
        if (returnClass == Double::class) return result.asDouble() as Unit
        if (returnClass == Float::class) return (result as V8ValueDouble).value.toFloat() as Unit
        if (returnClass == ByteArray::class) {
            return ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
        }
        if (returnClass == V8ValueObject::class) return result as V8ValueObject as Unit
        if (returnClass == V8Value::class) return result as Unit
        if (returnClass == AppError::class) {
            return AppError((result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
        }
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        json.decodeFromString(Unit.serializer(), (result as V8ValueObject).toJsonString()!!)
    }
}
