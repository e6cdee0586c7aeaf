package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.lang.reflect.InvocationTargetException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Kotlin side of a JS object returned by getJs(); each method calls the JS method of the same name
 * on that object.
 */
open class PartyState : ObservableState() {
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    fun play(video: Video): V8Value {
        // getJs() must hold a V8ValueObject here, otherwise this cast throws ClassCastException
        // before any JS runs.
        val js = getJs() as V8ValueObject
        // invoke js function with params and return result
        val params = arrayOfNulls<V8Value>(1)
        // Argument values are built in the same runtime as the target object so that JS can accept
        // them.
        val v8Runtime = js.v8Runtime
        // Only a direct subclass of ObservableState passes its bridged JS object. A class one
        // level further down the hierarchy falls through to the type checks and then to the JSON
        // route.
        params[0] = if (Video::class.java.superclass == ObservableState::class.java) {
            (video as ObservableState).getJs() as V8Value
        } else when (Video::class) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> video as V8Value
            V8ValueObject::class -> video as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(video as String)
            Boolean::class -> v8Runtime.createV8ValueBoolean(video as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(video as Int)
            Double::class -> v8Runtime.createV8ValueDouble(video as Double)
            Float::class -> v8Runtime.createV8ValueDouble((video as Float).toDouble())
             else -> {
                // Video needs a kotlinx serializer here, or this throws. JSON.parse then builds a
                // new JS value, so JS receives a plain object with no link back to the Kotlin
                // instance.
                val value = Json.encodeToString(video)
                (v8Runtime.globalObject.get("JSON") as V8ValueObject).invoke(
                    "parse",
                    value
                )
             }
        }
        // The spread sends exactly one argument, the converted video.
        val value: V8Value = js.invoke("play", *params)
        // Because the target type is V8Value, only the V8Value branch below can match, and the JS
        // result is returned without conversion.
        return when (V8Value::class) {
            // Forbid using Any, use Unit instead
            Any::class -> Unit
            // Don't return values if the caller says the result is Unit
            Unit::class -> Unit
            // Null or undefined results fail the final cast; otherwise initialize as
            // ObservableState if possible, or convert by the expected result type
            else ->
                if (value.isNullOrUndefined()) {
                    null
                } else if (V8Value::class.java.superclass == ObservableState::class.java) {
                    val instance =
                        V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                    instance.bridge(value as V8ValueObject)
                    println("Created instance $instance")
                    instance
                } else when (V8Value::class) {
                    String::class -> value.asString()
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> when (value) {
                        is V8ValueString -> {
                            value.value?.toByteArray()
                        }

                        is V8ValueArrayBuffer -> {
                            value.toBytes()
                        }

                        is V8ValueTypedArray -> {
                            value.toBytes()
                        }

                        else -> {
                            null
                        }
                    }

                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class ->
                        AppError(
                            if (value is V8ValueObject) {
                                value.getString("message")
                                    ?: value.toString()
                            } else {
                                value.toString()
                            },
                        )

                    else -> if (value.isNullOrUndefined()) {
                        null
                    } else {
                        json.decodeFromString<V8Value>((value as V8ValueObject).toJsonString())
                    }
                }
        } as V8Value
    }

    fun stop(): Unit {
        // The try also covers getJs() and the cast, so those failures go through rethrow as well.
        try {
            val js = getJs() as V8ValueObject
            // invoke js function with params and return result
            val params = arrayOfNulls<V8Value>(0)
            // The call takes no arguments, but it always runs, even though its result is
            // discarded.
            val value: V8Value = js.invoke("stop", *params)
            // Because the target type is Unit, the Unit branch always matches, and whatever stop
            // returns in JS is ignored.
            return when (Unit::class) {
                // Forbid using Any, use Unit instead
                Any::class -> Unit
                // Don't return values if the caller says the result is Unit
                Unit::class -> Unit
                // Null or undefined results fail the final cast; otherwise initialize as
                // ObservableState if possible, or convert by the expected result type
                else ->
                    if (value.isNullOrUndefined()) {
                        null
                    } else if (Unit::class.java.superclass  == ObservableState::class.java) {
                        val instance =
                            Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance
                    } else when (Unit::class) {
                        String::class -> value.asString()
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> (value as V8ValueDouble).value.toFloat()
                        ByteArray::class -> when (value) {
                            is V8ValueString -> {
                                value.value?.toByteArray()
                            }

                            is V8ValueArrayBuffer -> {
                                value.toBytes()
                            }

                            is V8ValueTypedArray -> {
                                value.toBytes()
                            }

                            else -> {
                                null
                            }
                        }

                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value
                        AppError::class ->
                            AppError(
                                if (value is V8ValueObject) {
                                    value.getString("message")
                                        ?: value.toString()
                                } else {
                                    value.toString()
                                },
                            )

                        else -> if (value.isNullOrUndefined()) {
                            null
                        } else {
                            json.decodeFromString<Unit>((value as V8ValueObject).toJsonString())
                        }
                    }
            } as Unit
        } catch (thrown: Throwable) {
            // Every failure is replaced by whatever rethrow returns; that value is what the caller
            // sees.
            throw rethrow(thrown)
        }
    }

}
