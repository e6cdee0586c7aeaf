package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.lang.reflect.InvocationTargetException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Kotlin view of a script-side object. Each method forwards to the JS function of the same name on
 * js and hands back the script's reply.
 */
open class ExtractorState: ObservableState() {
// Calls the script's service_login with the provider and converts the reply.
@Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
    NoSuchMethodException::class, InvocationTargetException::class)
fun service_login (provider: String): V8Value {
    val arguments = arrayOf<Any?>(
        provider
    )
    // js must already be bridged to a V8ValueObject. Otherwise this cast throws ClassCastException
    // before the script is reached.
    val v8ObjectThis = this.js as V8ValueObject
    // Arguments keep their order, and the branches are tested top to bottom. An ObservableState is
    // passed as its bridged js object rather than being serialized.
    val v8Values = arguments.map { arg ->
        when (arg) {
            is ObservableState -> arg.js as V8Value
            is Unit -> v8ObjectThis.v8Runtime.createV8ValueUndefined() as V8Value
            is V8Value -> arg
            is V8ValueObject -> arg
            is String -> v8ObjectThis.v8Runtime.createV8ValueString(arg) as V8Value
            is Boolean -> v8ObjectThis.v8Runtime.createV8ValueBoolean(arg) as V8Value
            is Int -> v8ObjectThis.v8Runtime.createV8ValueInteger(arg) as V8Value
            is Double -> v8ObjectThis.v8Runtime.createV8ValueDouble(arg) as V8Value
            is Float -> v8ObjectThis.v8Runtime.createV8ValueDouble(arg.toDouble()) as V8Value
            else -> {
                // A value with no direct V8 counterpart goes through kotlinx JSON and is rebuilt
                // by the runtime's own JSON.parse. The script receives a plain JS value, not a
                // live link to the Kotlin object.
                v8ObjectThis.v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(arg))
            }
        }
    }.toTypedArray()
    // The script must define service_login on the bridged object. The provider arrives as a JS
    // string.
    val result = v8ObjectThis.invoke<V8Value>("service_login", *v8Values)
    return when(V8Value::class) {
        Any::class -> Unit as V8Value
        Unit::class -> Unit as V8Value
        else -> {
            val result = when {
                // A null or undefined reply throws NullPointerException, so callers of
                // service_login never receive a JS null or undefined.
                result.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                else -> when {
                    V8Value::class.java.superclass == ObservableState::class.java -> {
                        val instance = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        instance as V8Value
                    }
                    else -> result
                }
            }
            when(V8Value::class) {
                // Primitive types
                String::class -> result.asString() as V8Value
                Boolean::class -> result.asBoolean() as V8Value
                Int::class -> result.asInt() as V8Value
                Double::class -> result.asDouble() as V8Value
                Float::class -> (result as V8ValueDouble).value.toFloat() as V8Value
                ByteArray::class -> {
                    ((result as? V8ValueString)?.value?.toByteArray()
                        ?: (result as? V8ValueArrayBuffer)?.toBytes()
                        ?: (result as? V8ValueTypedArray)?.toBytes()) as V8Value
                }
                // Special types
                V8ValueObject::class -> result as V8ValueObject
                V8Value::class -> result as V8Value
                // Special class
                AppError::class -> {
                    AppError(
                        when(result) {
                            is V8ValueObject -> result
                            else -> null
                        }?.getString("message") ?: result.toString()
                    ) as V8Value
                }
                // General cases
                else -> with(json) {
                    // A null or undefined value is rejected here before the reply is read as JSON
                    // text for decoding.
                    if (result.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    }
                    this.decodeFromString(
                        this.serializersModule.serializer<V8Value>(),
                        (result as V8ValueObject).toJsonString()
                    )
                }
            }
        }
    }
}
// Calls the script's service_logout with the provider and converts the reply.
@Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
    NoSuchMethodException::class, InvocationTargetException::class)
/**
 * Same argument and reply rules as service_login, applied to the script's service_logout.
 */
fun service_logout (provider: String): V8Value {
    val arguments = arrayOf<Any?>(
        provider
    )
    // js must already be bridged to a V8ValueObject, or this cast throws before the script runs.
    val v8ObjectThis = this.js as V8ValueObject
    val v8Values = arguments.map { arg ->
        when (arg) {
            is ObservableState -> arg.js as V8Value
            is Unit -> v8ObjectThis.v8Runtime.createV8ValueUndefined() as V8Value
            is V8Value -> arg
            is V8ValueObject -> arg
            is String -> v8ObjectThis.v8Runtime.createV8ValueString(arg) as V8Value
            is Boolean -> v8ObjectThis.v8Runtime.createV8ValueBoolean(arg) as V8Value
            is Int -> v8ObjectThis.v8Runtime.createV8ValueInteger(arg) as V8Value
            is Double -> v8ObjectThis.v8Runtime.createV8ValueDouble(arg) as V8Value
            is Float -> v8ObjectThis.v8Runtime.createV8ValueDouble(arg.toDouble()) as V8Value
            else -> {
                // Values without a direct V8 counterpart reach the script as copies made through
                // JSON.parse.
                v8ObjectThis.v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(arg))
            }
        }
    }.toTypedArray()
    // The script must define service_logout on the bridged object.
    val result = v8ObjectThis.invoke<V8Value>("service_logout", *v8Values)
    return when(V8Value::class) {
        Any::class -> Unit as V8Value
        Unit::class -> Unit as V8Value
        else -> {
            val result = when {
                // A null or undefined reply from service_logout throws NullPointerException
                // instead of being returned.
                result.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                else -> when {
                    V8Value::class.java.superclass == ObservableState::class.java -> {
                        val instance = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        instance as V8Value
                    }
                    else -> result
                }
            }
            when(V8Value::class) {
                // Primitive types
                String::class -> result.asString() as V8Value
                Boolean::class -> result.asBoolean() as V8Value
                Int::class -> result.asInt() as V8Value
                Double::class -> result.asDouble() as V8Value
                Float::class -> (result as V8ValueDouble).value.toFloat() as V8Value
                ByteArray::class -> {
                    ((result as? V8ValueString)?.value?.toByteArray()
                        ?: (result as? V8ValueArrayBuffer)?.toBytes()
                        ?: (result as? V8ValueTypedArray)?.toBytes()) as V8Value
                }
                // Special types
                V8ValueObject::class -> result as V8ValueObject
                V8Value::class -> result as V8Value
                // Special class
                AppError::class -> {
                    AppError(
                        when(result) {
                            is V8ValueObject -> result
                            else -> null
                        }?.getString("message") ?: result.toString()
                    ) as V8Value
                }
                // General cases
                else -> with(json) {
                    // A null or undefined value is rejected before the reply is read as JSON text.
                    if (result.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    }
                    this.decodeFromString(
                        this.serializersModule.serializer<V8Value>(),
                        (result as V8ValueObject).toJsonString()
                    )
                }
            }
        }
    }
}
}
