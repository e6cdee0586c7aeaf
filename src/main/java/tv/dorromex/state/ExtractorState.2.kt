package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import java.lang.reflect.InvocationTargetException

import kotlin.reflect.KClass
import kotlin.text.Charsets

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Each method calls the JS function of the same name on the object held in js and converts values
 * between Kotlin and V8. js must be a V8ValueObject, or the cast throws ClassCastException.
 */
open class ExtractorState : ObservableState() {

    /**
     * Returns the V8 value produced by the JS load function as is.
     */
    fun load(): V8Value {
        val value = (js as V8ValueObject).invoke<V8Value>("load")
        // The result type is fixed to V8Value, so the null check and the V8Value branch are the
        // only steps that act on the value.
        val resultType: KClass<*> = V8Value::class
        // Converts the JS result into the Kotlin return type
        val result: Any? = if (resultType == Any::class) {
            Unit
        } else if (resultType == Unit::class) {
            Unit
        } else {
            // A null or undefined result from load throws NullPointerException instead of being
            // returned, so load never returns null.
            if (value.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            }
            if (V8Value::class.java.superclass == ObservableState::class.java) {
                val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null) as ObservableState
                state.bridge(value as V8ValueObject)
                println("Created instance $state")
                state
            } else when (resultType) {
                String::class -> value.asString()
                Boolean::class -> value.asBoolean()
                Int::class -> value.asInt()
                Double::class -> value.asDouble()
                Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
                ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                    ?: (value as? V8ValueTypedArray)?.toBytes()
                V8ValueObject::class -> value as V8ValueObject
                V8Value::class -> value
                AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                else -> {
                    if (value.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    }
                    val jsonString = (value as V8ValueObject).toJsonString()!!
                    json.decodeFromString(serializer<V8Value>(), jsonString)
                }
            }
        }
        return result as V8Value
    }

    /**
     * Kotlin has no checked exceptions, so this declaration lets Java callers catch the Javet and
     * reflection exceptions by type.
     */
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Passes skd to the JS function of the same name and returns its result as text, or null.
     */
    fun fairplay_skd_to_content_id(skd: String): String? {
        val jsObject = js as V8ValueObject
        val v8Runtime: V8Runtime = jsObject.v8Runtime
        val argumentType: KClass<*> = String::class
        // Converts the Kotlin argument into a JS value
        val argument: V8Value = if ((String::class.java.superclass as Class<*>?) == ObservableState::class.java) {
            (skd as ObservableState).js as V8Value
        } else when (argumentType) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> skd as V8Value
            V8ValueObject::class -> skd as V8ValueObject
            // The argument type is String, so skd reaches JS as a plain JS string.
            String::class -> v8Runtime.createV8ValueString(skd)
            Boolean::class -> v8Runtime.createV8ValueBoolean(skd as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(skd as Int)
            Double::class -> v8Runtime.createV8ValueDouble(skd as Double)
            Float::class -> v8Runtime.createV8ValueDouble((skd as Float).toDouble())
            else -> {
                val encoded = Json.encodeToString(String.serializer(), skd)
                v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", encoded)!!
            }
        }
        val value = jsObject.invoke<V8Value>("fairplay_skd_to_content_id", argument)
        val resultType: KClass<*> = String::class
        // Converts the JS result into the Kotlin return type
        val result: Any? = if (resultType == Any::class) {
            Unit
        } else if (resultType == Unit::class) {
            Unit
        } else if (value.isNullOrUndefined()) {
            null
        } else if ((String::class.java.superclass as Class<*>?) == ObservableState::class.java) {
            val state = String::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            state.bridge(value as V8ValueObject)
            println("Created instance $state")
            state
        } else when (resultType) {
            // Any other JS value that is not null or undefined is returned in its string form.
            String::class -> value.asString()
            Boolean::class -> value.asBoolean()
            Int::class -> value.asInt()
            Double::class -> value.asDouble()
            Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
            ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                ?: (value as? V8ValueTypedArray)?.toBytes()
            V8ValueObject::class -> value as V8ValueObject
            V8Value::class -> value
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
            else -> if (!value.isNullOrUndefined()) {
                val jsonString = (value as V8ValueObject).toJsonString()!!
                json.decodeFromString(String.serializer().nullable, jsonString)
            } else {
                null
            }
        }
        return result as String?
    }
}
