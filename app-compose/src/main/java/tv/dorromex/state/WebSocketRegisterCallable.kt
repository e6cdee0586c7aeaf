/*
 * Adapts a JavaScript call into a Kotlin call on WebSocketNative. The first argument becomes a
 * nullable Double, the second a nullable String, and both go to the held state object's close
 * method. Each argument runs through the same type-dispatch ladder, where a fixed target class
 * decides the conversion, and null or undefined becomes Kotlin null. The Unit result of close is
 * turned back into a V8 value for the script. CoreRuntime.runtime must be set before any call,
 * because it is read with a non-null assertion.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Holds one WebSocketNative for its whole lifetime. Each JavaScript invocation arrives through
 * call with no receiver object, and call's return value becomes the script's result.
 */
class WebSocketRegisterCallable(private val state: WebSocketNative): IJavetDirectCallable.NoThisAndResult<Exception> {

    @Throws(JavetException::class)
    override fun call(vararg values: V8Value): V8Value {
        // The runtime is only needed to build the return value, but a null runtime throws
        // NullPointerException before either argument is read.
        val runtime = CoreRuntime.runtime!!
        
        // Arguments are read by position, so a call with fewer than two arguments throws
        // IndexOutOfBoundsException here or at the second read.
        val v8valueOnError = values.toList()[0]

        @Suppress("UNCHECKED_CAST")
        val onError = when (Double::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> when {
                v8valueOnError == null || v8valueOnError.isNullOrUndefined() -> null
                Double::class.java.superclass == ObservableState::class.java -> {
                    val genericClass = Double::class.java
                    val constructor = genericClass.getDeclaredConstructor(V8ValueObject::class.java)
                    val instance = constructor.newInstance(null)
                    (instance as ObservableState).bridge(v8valueOnError as V8ValueObject)
                    println("Created instance $instance")
                    instance
                }
                else -> when (Double::class) {
                    String::class -> v8valueOnError.asString()
                    Boolean::class -> v8valueOnError.asBoolean()
                    Int::class -> v8valueOnError.asInt()
                    // This is the arm taken for every present first argument; for example, a
                    // JavaScript 3 arrives as 3.0.
                    Double::class -> v8valueOnError.asDouble()
                    Float::class -> (v8valueOnError as V8ValueDouble).value.toFloat()
                    ByteArray::class -> {
                        // a string becomes its UTF-8 bytes, otherwise the contents of an ArrayBuffer or typed array
                        (v8valueOnError as? V8ValueString)?.value
                            ?.toByteArray(Charsets.UTF_8)
                            ?: (v8valueOnError as? V8ValueArrayBuffer)?.toBytes()
                            ?: (v8valueOnError as? V8ValueTypedArray)?.toBytes()
                    }
                    V8ValueObject::class -> v8valueOnError as V8ValueObject
                    V8Value::class -> v8valueOnError
                    AppError::class -> {
                        val obj = (v8valueOnError as? V8ValueObject)
                        val message = obj?.getString("message") ?: v8valueOnError.toString()
                        AppError(message)
                    }
                    
                    else -> when {
                        v8valueOnError.isNullOrUndefined() -> null

                        else -> {
                            json.decodeFromString(
                                serializer<Double?>(),
                                (v8valueOnError as V8ValueObject).toJsonString()
                            )
                        }
                    }
                }
            }
        }
        val v8valueOnClose = values.toList()[1]

        @Suppress("UNCHECKED_CAST")
        val onClose = when (String::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> when {
                v8valueOnClose == null || v8valueOnClose.isNullOrUndefined() -> null
                String::class.java.superclass == ObservableState::class.java -> {
                    val genericClass = String::class.java
                    val constructor = genericClass.getDeclaredConstructor(V8ValueObject::class.java)
                    val instance = constructor.newInstance(null)
                    (instance as ObservableState).bridge(v8valueOnClose as V8ValueObject)
                    println("Created instance $instance")
                    instance
                }
                else -> when (String::class) {
                    // Every non-null, non-undefined second argument ends here and is converted
                    // with asString before reaching close.
                    String::class -> v8valueOnClose.asString()
                    Boolean::class -> v8valueOnClose.asBoolean()
                    Int::class -> v8valueOnClose.asInt()
                    Double::class -> v8valueOnClose.asDouble()
                    Float::class -> (v8valueOnClose as V8ValueDouble).value.toFloat()
                    ByteArray::class -> {
                        // a string becomes its UTF-8 bytes, otherwise the contents of an ArrayBuffer or typed array
                        (v8valueOnClose as? V8ValueString)?.value
                            ?.toByteArray(Charsets.UTF_8)
                            ?: (v8valueOnClose as? V8ValueArrayBuffer)?.toBytes()
                            ?: (v8valueOnClose as? V8ValueTypedArray)?.toBytes()
                    }
                    V8ValueObject::class -> v8valueOnClose as V8ValueObject
                    V8Value::class -> v8valueOnClose
                    AppError::class -> {
                        val obj = (v8valueOnClose as? V8ValueObject)
                        val message = obj?.getString("message") ?: v8valueOnClose.toString()
                        AppError(message)
                    }
                    
                    else -> when {
                        v8valueOnClose.isNullOrUndefined() -> null

                        else -> {
                            json.decodeFromString(
                                serializer<String?>(),
                                (v8valueOnClose as V8ValueObject).toJsonString()
                            )
                        }
                    }
                }
            }
        }

        // Both casts always hold, because each ladder yields either null or a value of the
        // matching type. close receives the first script argument as its first parameter and the
        // second as its second.
        val callResult = state.close(onError as Double?, onClose as String?)

        // Unit's Java class extends Object rather than ObservableState, so this early return for
        // bridged state objects is skipped.
        if (Unit::class.java.superclass == ObservableState::class.java) {
            return (callResult as ObservableState).js as V8Value
        }
        
        // With Unit as the fixed result type, the first arm matches. The script therefore receives
        // undefined whenever close returns without throwing, and the later arms and the JSON.parse
        // fallback are not reached.
        return when (Unit::class) {
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> callResult as V8Value
            V8ValueObject::class -> callResult as V8ValueObject
            String::class -> runtime.createV8ValueString(callResult as String)
            Boolean::class -> runtime.createV8ValueBoolean(callResult as Boolean)
            Int::class -> runtime.createV8ValueInteger(callResult as Int)
            Double::class -> runtime.createV8ValueDouble(callResult as Double)
            // V8 has no single-precision number, so in this arm a Float result would be widened to
            // a V8 double.
            Float::class -> runtime.createV8ValueDouble((callResult as Float).toDouble())

            else -> when {
                else -> {
                    (runtime.globalObject["JSON"] as V8ValueObject)
                        .invoke<V8Value>(
                            "parse",
                            Json.encodeToString(serializer<Unit>(), callResult))!!
                }
            }
        }

    }

}
