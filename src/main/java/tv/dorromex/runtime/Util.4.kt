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

inline fun <reified R : Any, reified A : Any, reified B : Any>V8Value.call(
    method: String,
    a: A?,
    b: B?
): R? {
    // The receiver must be a JS object, otherwise this cast throws.
    this as V8ValueObject

    // Kotlin null becomes JS null; pass Unit to send undefined.
    val argA = if (a == null) {
        this.v8Runtime.createV8ValueNull()
    } else if (A::class.java.superclass == ObservableState::class.java) {
        (a as ObservableState).js
    } else when (A::class) {
        Unit::class -> this.v8Runtime.createV8ValueUndefined()
        V8Value::class -> a as V8Value
        V8ValueObject::class -> a as V8ValueObject
        String::class -> this.v8Runtime.createV8ValueString(a as String)
        Boolean::class -> this.v8Runtime.createV8ValueBoolean(a as Boolean)
        Int::class -> this.v8Runtime.createV8ValueInteger(a as Int)
        Double::class -> this.v8Runtime.createV8ValueDouble(a as Double)
        Float::class -> this.v8Runtime.createV8ValueDouble((a as Float).toDouble())
        else -> {
            // Other argument types are encoded with the default Json and rebuilt by the runtime's
            // JSON.parse, so A must be serializable and arrives as a plain JS value.
            val jsonString = Json.encodeToString(Json.serializersModule.serializer<A>(), a)
            (this.v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>(
                "parse",
                jsonString
            )
        }
    }

    val argB = if (b == null) {
        this.v8Runtime.createV8ValueNull()
    } else if (B::class.java.superclass == ObservableState::class.java) {
        (b as ObservableState).js
    } else when (B::class) {
        Unit::class -> this.v8Runtime.createV8ValueUndefined()
        V8Value::class -> b as V8Value
        V8ValueObject::class -> b as V8ValueObject
        String::class -> this.v8Runtime.createV8ValueString(b as String)
        Boolean::class -> this.v8Runtime.createV8ValueBoolean(b as Boolean)
        Int::class -> this.v8Runtime.createV8ValueInteger(b as Int)
        Double::class -> this.v8Runtime.createV8ValueDouble(b as Double)
        Float::class -> this.v8Runtime.createV8ValueDouble((b as Float).toDouble())
        else -> {
            val jsonString = Json.encodeToString(Json.serializersModule.serializer<B>(), b)
            (this.v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>(
                "parse",
                jsonString
            )
        }
    }

    // Call the method and get the result directly
    val result = invoke<V8Value>(method, argA, argB)

    return when (R::class) {
        // Unit or Any discards whatever the method returned.
        Unit::class, Any::class -> {
            Unit as R
        }

        else -> {
            // A null or undefined result gives null for every other R.
            if (result.isNullOrUndefined()) {
                null
            } else {
                // Only direct subclasses of ObservableState match this check; deeper subclasses
                // fall through to JSON decoding.
                if (R::class.java.superclass == ObservableState::class.java) {
                    val instance = R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) // don't bridge within constructor
                    val observableState = instance as ObservableState

                    observableState.bridge(result as V8ValueObject)
                    println("Created instance $observableState")
                    observableState as R
                } else {
                    when (R::class) {
                        String::class -> result.asString() as R
                        Boolean::class -> result.asBoolean() as R
                        Int::class -> result.asInt() as R
                        Double::class -> result.asDouble() as R
                        Float::class -> (result as V8ValueDouble).value.toFloat() as R
                        // Accepts a string (UTF-8 bytes), an ArrayBuffer or a typed array.
                        ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray()
                            ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)
                                ?.toBytes()) as R
                        V8ValueObject::class -> result as V8ValueObject as R
                        V8Value::class -> result as R
                        AppError::class -> {
                            // Uses the error object's message when present, otherwise the result's
                            // string form.
                            val message = (result as? V8ValueObject)?.getString("message")
                                ?: result.toString()
                            AppError(message) as R
                        }

                        else -> {
                            if (result.isNullOrUndefined()) {
                                null
                            } else {
                                // Any other R must come back as a JS object; its JSON form is
                                // decoded with the shared json instance, not the default Json used
                                // for arguments.
                                val jsonString =
                                    (result as V8ValueObject).toJsonString()

                                json.decodeFromString(
                                    json.serializersModule.serializer<R>(),
                                    jsonString
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
