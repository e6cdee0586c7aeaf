package tv.dorromex.runtime

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.util.json

// Calls this JS function with [a] bridged to a V8 value and converts the result to R.
inline fun <reified R, reified A> V8Value.invoke(a: A): R {
    val function = this as V8ValueObject

    val bridged: V8Value = when {
        a == null -> v8Runtime.createV8ValueNull()
        // Only a direct subclass of ObservableState matches here and passes its JS object; deeper
        // subclasses fall through to the JSON branch.
        A::class.java.superclass == ObservableState::class.java -> (a as ObservableState).js
        A::class == Unit::class -> v8Runtime.createV8ValueUndefined()
        A::class == V8Value::class -> a as V8Value
        A::class == V8ValueObject::class -> a as V8ValueObject
        A::class == String::class -> v8Runtime.createV8ValueString(a as String)
        A::class == Boolean::class -> v8Runtime.createV8ValueBoolean(a as Boolean)
        A::class == Int::class -> v8Runtime.createV8ValueInteger(a as Int)
        A::class == Double::class -> v8Runtime.createV8ValueDouble(a as Double)
        A::class == Float::class -> v8Runtime.createV8ValueDouble((a as Float).toDouble())
        else -> {
            // Any other type must be serializable: it is encoded with kotlinx JSON and rebuilt
            // with JS JSON.parse, so the callee gets a plain copy.
            val jsonStr = Json.encodeToString(Json.serializersModule.serializer<A>(), a)
            val jsonObj = v8Runtime.globalObject["JSON"] as V8ValueObject
            jsonObj.invoke<V8Value>("parse", jsonStr)!!
        }
    }

    val result: V8Value = v8Runtime.v8Internal.functionCall(function, this, true, bridged)
    val resultV8 = result as V8Value

    return when {
        // Any and Unit are tested before the null check, so an undefined result still yields Unit.
        R::class == Any::class -> Unit as R
        R::class == Unit::class -> Unit as R
        // Placed before the typed branches so their casts never see a JS null or undefined.
        result.isNullOrUndefined -> null as R
        R::class.java.superclass == ObservableState::class.java -> {
            // R must declare a constructor taking V8ValueObject; it is built with null and then
            // bridged to the returned object.
            val instance = R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            instance.bridge(result as V8ValueObject)
            println("Created instance $instance")
            instance as R
        }
        R::class == String::class -> resultV8.asString() as R
        R::class == Boolean::class -> resultV8.asBoolean() as R
        R::class == Int::class -> resultV8.asInt() as R
        R::class == Double::class -> resultV8.asDouble() as R
        R::class == Float::class -> (resultV8 as V8ValueDouble).value.toFloat() as R
        // Tries a string (Kotlin toByteArray, UTF-8), then an ArrayBuffer, then a typed array; any
        // other value yields null.
        R::class == ByteArray::class -> (
            (resultV8 as? V8ValueString)?.value?.toByteArray()
                ?: (resultV8 as? V8ValueArrayBuffer)?.toBytes()
                ?: (resultV8 as? V8ValueTypedArray)?.toBytes()
        ) as R
        R::class == V8ValueObject::class -> result as R
        R::class == V8Value::class -> result as R
        R::class == AppError::class -> {
            val obj = resultV8 as? V8ValueObject
            // When the result is not an object, its string form becomes the message.
            val message = obj?.getString("message") ?: resultV8.toString()
            AppError(message) as R
        }
        result.isNullOrUndefined -> null as R
        else -> {
            // The fallback needs an object result and an R that the shared json instance can
            // decode.
            val jsonStr = (result as V8ValueObject).toJsonString()!!
            json.decodeFromString(json.serializersModule.serializer<R>(), jsonStr)
        }
    }
}

/**
 * Calls the named method with no arguments and converts the result the same way invoke does.
 */
inline fun <reified R> V8Value.call(method: String): R {
    this as V8ValueObject
    val result = this.invoke<V8Value>(method)
    val resultV8 = result as V8Value

    return when {
        R::class == Any::class -> Unit as R
        R::class == Unit::class -> Unit as R
        result.isNullOrUndefined -> null as R
        R::class.java.superclass == ObservableState::class.java -> {
            val instance = R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            instance.bridge(result as V8ValueObject)
            println("Created instance $instance")
            instance as R
        }
        R::class == String::class -> resultV8.asString() as R
        R::class == Boolean::class -> resultV8.asBoolean() as R
        R::class == Int::class -> resultV8.asInt() as R
        R::class == Double::class -> resultV8.asDouble() as R
        R::class == Float::class -> (resultV8 as V8ValueDouble).value.toFloat() as R
        R::class == ByteArray::class -> (
            (resultV8 as? V8ValueString)?.value?.toByteArray()
                ?: (resultV8 as? V8ValueArrayBuffer)?.toBytes()
                ?: (resultV8 as? V8ValueTypedArray)?.toBytes()
        ) as R
        R::class == V8ValueObject::class -> result as R
        R::class == V8Value::class -> result as R
        R::class == AppError::class -> {
            val obj = resultV8 as? V8ValueObject
            val message = obj?.getString("message") ?: resultV8.toString()
            AppError(message) as R
        }
        result.isNullOrUndefined -> null as R
        else -> {
            val jsonStr = (result as V8ValueObject).toJsonString()!!
            json.decodeFromString(json.serializersModule.serializer<R>(), jsonStr)
        }
    }
}
