package tv.dorromex.runtime

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json

// Wraps a Kotlin function as a V8 callback. It converts the two incoming V8 values into Kotlin
// objects, calls the function, and converts the result back into a V8 value.
inline fun <reified R, reified A, reified B> Function(crossinline fn: (A, B) -> R): V8Value {
    val callbackType = JavetCallbackType.DirectCallNoThisAndResult

    val callback = object : IJavetDirectCallable.NoThisAndResult<Exception> {
        override fun call(vararg values: V8Value): V8Value {
            val runtime = CoreRuntime.runtime!!

            // JS must pass at least two arguments; with fewer, indexing here or for the second
            // value throws.
            val argAValue = values.toList()[0]
            val argA: A = when (A::class) {
                // Parameters typed Any or Unit ignore the JS value and always receive Unit, so
                // such a parameter can never see what JS passed.
                Any::class -> Unit
                Unit::class -> Unit

                else -> if (argAValue == null || argAValue.isNullOrUndefined()) {
                    null
                } else if (A::class.java.superclass == ObservableState::class.java) {
                    // The subclass needs a constructor taking a V8ValueObject. It is built with
                    // null and then bound to the incoming JS object.
                    val v: ObservableState = A::class.java
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null as V8ValueObject?) as ObservableState

                    v.bridge(argAValue as V8ValueObject)
                    println("Created instance $v")
                    v
                } else when (A::class) {
                    String::class -> argAValue.asString()
                    Boolean::class -> argAValue.asBoolean()
                    Int::class -> argAValue.asInt()
                    Double::class -> argAValue.asDouble()
                    // Float accepts only a V8ValueDouble; any other value type fails this cast.
                    Float::class -> (argAValue as V8ValueDouble).value.toFloat()
                    // A JS string becomes its UTF-8 bytes, otherwise an ArrayBuffer or typed array
                    // is copied out; any other value yields null.
                    ByteArray::class -> (argAValue as? V8ValueString)?.value?.toByteArray()
                        ?: (argAValue as? V8ValueArrayBuffer)?.toBytes()
                        ?: (argAValue as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> argAValue as V8ValueObject
                    V8Value::class -> argAValue
                    AppError::class -> {
                        val arg = argAValue as? V8ValueObject
                        AppError(
                            message = arg?.getString("message") ?: argAValue.toString(),
                        )
                    }
                    else -> if (argAValue.isNullOrUndefined()) {
                        null
                    } else {
                        // Any other type round-trips through JSON, so the value must be a JS
                        // object matching A's serializable shape.
                        val json = (argAValue as V8ValueObject).toJsonString()
                        tv.dorromex.runtime.util.json.decodeFromString<A>(json)
                    }
                }
            } as A

            val argBValue = values.toList()[1]
            val argB: B = when (B::class) {
                Unit::class -> Unit
                Any::class -> Unit

                else -> if (argBValue == null || argBValue.isNullOrUndefined()) {
                    null
                } else if (B::class.java.superclass == ObservableState::class.java) {
                    val v: ObservableState = B::class.java
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null as V8ValueObject?) as ObservableState

                    v.bridge(argBValue as V8ValueObject)
                    println("Created instance $v")
                    v
                } else when (B::class) {
                    String::class -> argBValue.asString()
                    Boolean::class -> argBValue.asBoolean()
                    Int::class -> argBValue.asInt()
                    Double::class -> argBValue.asDouble()
                    Float::class -> (argBValue as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (argBValue as? V8ValueString)?.value?.toByteArray()
                        ?: (argBValue as? V8ValueArrayBuffer)?.toBytes()
                        ?: (argBValue as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> argBValue as V8ValueObject
                    V8Value::class -> argBValue
                    AppError::class -> {
                        val arg = argBValue as? V8ValueObject
                        AppError(
                            message = arg?.getString("message") ?: argBValue.toString(),
                        )
                    }
                    else -> if (argBValue.isNullOrUndefined()) {
                        null
                    } else {
                        val json = (argBValue as V8ValueObject).toJsonString()
                        tv.dorromex.runtime.util.json.decodeFromString<B>(json)
                    }
                }
            } as B

            val result = fn(argA, argB)

            return when {
                // Null is checked first, so a null result never reaches the casts below.
                result == null -> runtime.createV8ValueNull()
                // The state's existing JS object is returned rather than a copy.
                R::class.java.superclass == ObservableState::class.java -> (result as ObservableState).js
                else -> {
                    when (R::class) {
                        Unit::class -> runtime.createV8ValueUndefined()
                        V8Value::class -> result as V8Value
                        V8ValueObject::class -> result as V8ValueObject
                        String::class -> runtime.createV8ValueString(result as String)
                        Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
                        Int::class -> runtime.createV8ValueInteger(result as Int)
                        Double::class -> runtime.createV8ValueDouble((result as Double).toDouble())
                        Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
                        else -> {
                            // Encoding uses the default Json instance, not the util.json used for
                            // decoding. JS's JSON.parse then turns the text into a real JS value.
                            val json = Json.encodeToString<R>(result)
                            val jsonGlobal = runtime.globalObject.get<V8Value>("JSON") as V8ValueObject
                            jsonGlobal("parse", json)
                        }
                    }
                }
            }
        }
    }

    return CoreRuntime.runtime!!.createV8ValueFunction(
        JavetCallbackContext("fn", callbackType, callback),
    )
}
