package tv.dorromex.runtime

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.util.getJson
import java.lang.reflect.InvocationTargetException

@Throws(JavetException::class)
fun V8Value.call_2(
    method: String,
) {
    this as V8ValueObject

    invoke(method)
}


@Throws(
    JavetException::class,
    IllegalAccessException::class,
    InstantiationException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class,
)
inline fun <reified R, reified A> V8Value.call(
    method: String,
    a: A,
): R {
    this as V8ValueObject

    val result = invoke(method, when {
        a == null -> v8Runtime.createV8ValueNull()
        // Only direct subclasses of ObservableState match, because superclass is compared exactly.
        // Deeper subclasses fall through to the JSON branch.
        A::class.java.superclass == ObservableState::class.java -> {
            (a as ObservableState).js
        }
        A::class == Unit::class -> {
            v8Runtime.createV8ValueUndefined()
        }
        A::class == V8Value::class -> {
            a as V8Value
        }
        A::class == V8ValueObject::class -> {
            a as V8ValueObject
        }
        A::class == String::class -> {
            v8Runtime.createV8ValueString(a as String)
        }
        A::class == Boolean::class -> {
            v8Runtime.createV8ValueBoolean(a as Boolean)
        }
        A::class == Int::class -> {
            v8Runtime.createV8ValueInteger(a as Int)
        }
        A::class == Double::class -> {
            v8Runtime.createV8ValueDouble(a as Double)
        }
        A::class == Float::class -> {
            v8Runtime.createV8ValueDouble((a as Float).toDouble())
        }
        else -> {
            // Any other argument type is encoded with kotlinx.serialization and rebuilt in the
            // runtime by JSON.parse, so it arrives as a plain JS value.
            val jsonString = Json.encodeToString(Json.serializersModule.serializer<A>(), a)

            val jsonObject = v8Runtime.globalObject["JSON"] as V8ValueObject

            jsonObject.invoke<V8Value>("parse", jsonString)
        }
    })
    when {
        // R of Any or Unit discards the result and returns Unit.
        R::class == Any::class -> {
            return Unit as R
        }
        R::class == Unit::class -> {
            return Unit as R
        }
        // Null or undefined results return null before any type-specific conversion runs.
        result.isNullOrUndefined -> {
            return null as R
        }
        // The subclass must declare a constructor taking a single V8ValueObject.
        R::class.java.superclass == ObservableState::class.java -> {
            // Subclasses are created unbound, then bridged to the returned JS object
            return (R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null as V8ValueObject?) as ObservableState).also {
                it.bridge(result as V8ValueObject)
                println("Created instance $it")
            } as R
        }
        R::class == String::class -> {
            return result.asString() as R
        }
        R::class == Boolean::class -> {
            return result.asBoolean() as R
        }
        R::class == Int::class -> {
            return result.asInt() as R
        }
        R::class == Double::class -> {
            return result.asDouble() as R
        }
        R::class == Float::class -> {
            // Requires a V8ValueDouble result; other numeric value types fail the cast.
            return (result as V8ValueDouble).value.toFloat() as R
        }
        R::class == ByteArray::class -> {
            // Strings become UTF-8 bytes. Any other value type yields null.
            return (
                (result as? V8ValueString)?.value?.toByteArray() ?:
                (result as? V8ValueArrayBuffer)?.toBytes() ?:
                (result as? V8ValueTypedArray)?.toBytes()
            ) as R
        }
        R::class == V8ValueObject::class -> {
            return result as R
        }
        R::class == V8Value::class -> {
            return result as R
        }
        R::class == AppError::class -> {
            // Uses the JS object's "message" property, else the value's string form.
            return AppError(
                (result as? V8ValueObject)?.getString("message") ?: result.toString()
            ) as R
        }
        result.isNullOrUndefined -> {
            return null as R
        }
        else -> {
            // Decoding uses getJson()'s configuration, not the default Json used to encode
            // arguments.
            val json = getJson()
            return json.decodeFromString(
                json.serializersModule.serializer<R>(),
                (result as V8ValueObject).toJsonString()
            )
        }
    }
}
