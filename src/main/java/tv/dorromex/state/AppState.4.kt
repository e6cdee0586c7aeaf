package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * AppState forwards each method to the JS function of the same name on the object held in js,
 * called with no arguments.
 */
class AppState: ObservableState() {
    fun foregrounded(): V8Value {
        // js must be a V8ValueObject here, or the cast throws ClassCastException before JS is
        // reached.
        val value: V8Value = (js as V8ValueObject).invoke("foregrounded", *emptyArray<V8Value>())
        // Converts the JS return value to the declared Kotlin return type
        val returnClass: KClass<*> = V8Value::class
        val result: Any = if (returnClass == Any::class || returnClass == Unit::class) {
            Unit
        } else {
            // A JS null or undefined result is turned into a NullPointerException, so callers
            // never get one back as a V8Value.
            if (value.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            }
            if (V8Value::class.java.superclass == ObservableState::class.java) {
                val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null as V8ValueObject?) as ObservableState
                state.bridge(value as V8ValueObject)
                println("Created instance $state")
                state
            } else {
                when (returnClass) {
                    String::class -> value.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    V8ValueObject::class -> value as V8ValueObject
                    // returnClass is fixed to V8Value, so the result is the JS value handed back
                    // as is, with no conversion or copy made here.
                    V8Value::class -> value
                    AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> {
                        if (value.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                        }
                        json.decodeFromString<V8Value>((value as V8ValueObject).toJsonString())
                    }
                }
            }
        }
        // The cast holds because the V8Value branch returns the JS value itself.
        return result as V8Value
    }

    fun initialize(): V8Value {
        // Same contract as foregrounded: it calls the JS "initialize" function with no arguments,
        // and js must be a V8ValueObject.
        val value: V8Value = (js as V8ValueObject).invoke("initialize", *emptyArray<V8Value>())
        // Converts the JS return value to the declared Kotlin return type
        val returnClass: KClass<*> = V8Value::class
        val result: Any = if (returnClass == Any::class || returnClass == Unit::class) {
            Unit
        } else {
            // JS null or undefined from initialize fails here with NullPointerException instead of
            // reaching the caller.
            if (value.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            }
            if (V8Value::class.java.superclass == ObservableState::class.java) {
                val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null as V8ValueObject?) as ObservableState
                state.bridge(value as V8ValueObject)
                println("Created instance $state")
                state
            } else {
                when (returnClass) {
                    String::class -> value.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    V8ValueObject::class -> value as V8ValueObject
                    // With returnClass fixed to V8Value, initialize returns the JS value
                    // unconverted.
                    V8Value::class -> value
                    AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> {
                        if (value.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                        }
                        json.decodeFromString<V8Value>((value as V8ValueObject).toJsonString())
                    }
                }
            }
        }
        return result as V8Value
    }

}
