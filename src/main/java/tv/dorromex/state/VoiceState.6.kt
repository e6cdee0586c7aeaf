package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/*
 * The native mute, camera mute and camera unmute calls invoke a JavaScript bridge method
 * and convert its result into the expected return type.
 */
class VoiceState: ObservableState() {

    // Native methods
    fun native_mute() {
        // Anything thrown inside, including a failed cast of js or a failing JavaScript call, goes
        // to rethrow, and whatever rethrow returns is thrown instead.
        try {
            // The cast throws ClassCastException before any JavaScript runs if js is not a
            // V8ValueObject.
            val receiver = js as V8ValueObject
            // Spreading an empty array calls mute with no arguments.
            val result = receiver.invoke<V8Value>("mute", *arrayOfNulls<V8Value>(0))
            // The expected type is fixed at Unit, so the early return just below is always taken
            // and result is never read.
            val type: KClass<*> = Unit::class
            if (type == Any::class) {
                return result as Unit
            }
            // Returning here drops the JavaScript result, whether it is undefined, null or any
            // other value, so mute is called only for its effect.
            if (type == Unit::class) {
                return
            }
            if (result == null || result.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
            }
            if (Unit::class.java.superclass == ObservableState::class.java) {
                @Suppress("UNCHECKED_CAST")
                val nested = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                @Suppress("UNCHECKED_CAST")
                nested.bridge(result as V8ValueObject)
                println("Created instance $nested")
                return nested as Unit
            }
            when (type) {
                String::class -> result.asString() as Unit
                Boolean::class -> result.asBoolean() as Unit
                Int::class -> result.asInt() as Unit
                Double::class -> result.asDouble() as Unit
                Float::class -> ((result as V8ValueDouble).value as Number).toDouble().toFloat() as Unit
                ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (result as? V8ValueArrayBuffer)?.toBytes()
                    ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                V8ValueObject::class -> (result as V8ValueObject) as Unit
                V8Value::class -> result as Unit
                AppError::class -> {
                    val obj = result as? V8ValueObject
                    val message = obj?.getString("message") ?: result.toString()
                    AppError(message) as Unit
                }
                else -> {
                    if (result.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    @Suppress("UNCHECKED_CAST")
                    val jsonString = (result as V8ValueObject).toJsonString()
                    json.decodeFromString<Unit>(jsonString)
                }
            }
        } catch (e: Throwable) {
            // rethrow must return a Throwable, so native_mute never completes normally once
            // something inside has failed.
            throw rethrow(e)
        }
    }

    /**
     * This method has no try block, so unlike native_mute, errors from the cast or the JavaScript
     * call reach the caller unchanged.
     */
    fun native_muteCamera() {
        val receiver = js as V8ValueObject
        // Calls muteCamera with no arguments.
        val result = receiver.invoke<V8Value>("muteCamera", *arrayOfNulls<V8Value>(0))
        // Fixed at Unit, so the next return is always taken and result is discarded.
        val type: KClass<*> = Unit::class
        if (type == Any::class) {
            return result as Unit
        }
        // Because of this return, a null or undefined result from muteCamera is not treated as an
        // error.
        if (type == Unit::class) {
            return
        }
        if (result == null || result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (Unit::class.java.superclass == ObservableState::class.java) {
            @Suppress("UNCHECKED_CAST")
            val nested = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            @Suppress("UNCHECKED_CAST")
            nested.bridge(result as V8ValueObject)
            println("Created instance $nested")
            return nested as Unit
        }
        when (type) {
            String::class -> result.asString() as Unit
            Boolean::class -> result.asBoolean() as Unit
            Int::class -> result.asInt() as Unit
            Double::class -> result.asDouble() as Unit
            Float::class -> ((result as V8ValueDouble).value as Number).toDouble().toFloat() as Unit
            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> (result as V8ValueObject) as Unit
            V8Value::class -> result as Unit
            AppError::class -> {
                val obj = result as? V8ValueObject
                val message = obj?.getString("message") ?: result.toString()
                AppError(message) as Unit
            }
            else -> {
                if (result.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                @Suppress("UNCHECKED_CAST")
                val jsonString = (result as V8ValueObject).toJsonString()
                json.decodeFromString<Unit>(jsonString)
            }
        }
    }

    /**
     * This method has no try block, so as in native_muteCamera, exceptions reach the caller as
     * thrown.
     */
    fun native_unmuteCamera() {
        val receiver = js as V8ValueObject
        // Calls unmuteCamera with no arguments, and its result is never inspected.
        val result = receiver.invoke<V8Value>("unmuteCamera", *arrayOfNulls<V8Value>(0))
        val type: KClass<*> = Unit::class
        if (type == Any::class) {
            return result as Unit
        }
        // This return is always taken, so a null or undefined result from unmuteCamera is not an
        // error.
        if (type == Unit::class) {
            return
        }
        if (result == null || result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (Unit::class.java.superclass == ObservableState::class.java) {
            @Suppress("UNCHECKED_CAST")
            val nested = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            @Suppress("UNCHECKED_CAST")
            nested.bridge(result as V8ValueObject)
            println("Created instance $nested")
            return nested as Unit
        }
        when (type) {
            String::class -> result.asString() as Unit
            Boolean::class -> result.asBoolean() as Unit
            Int::class -> result.asInt() as Unit
            Double::class -> result.asDouble() as Unit
            Float::class -> ((result as V8ValueDouble).value as Number).toDouble().toFloat() as Unit
            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> (result as V8ValueObject) as Unit
            V8Value::class -> result as Unit
            AppError::class -> {
                val obj = result as? V8ValueObject
                val message = obj?.getString("message") ?: result.toString()
                AppError(message) as Unit
            }
            else -> {
                if (result.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                @Suppress("UNCHECKED_CAST")
                val jsonString = (result as V8ValueObject).toJsonString()
                json.decodeFromString<Unit>(jsonString)
            }
        }
    }

}
