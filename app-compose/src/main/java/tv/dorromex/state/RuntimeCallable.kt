/*
 * Bridges a JavaScript function call into Kotlin. Javet hands call the raw V8 arguments, and the
 * first three are converted, each in its own run block, to a String, a ByteArray and a Boolean.
 * These are passed in that order to state.evaluate, and the value it returns is turned back into a
 * V8Value for the script. CoreRuntime.runtime is read on every call and must already be set, and
 * the script must pass at least three arguments.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Keeps only the RuntimeNative it forwards to. As a NoThisAndResult callable it gets no JS
 * receiver, and whatever call returns becomes the value of the JS call expression.
 */
class RuntimeCallable(
    private val state: RuntimeNative
) : IJavetDirectCallable.NoThisAndResult<Exception> {


    @Throws(JavetException::class)
    override fun call(vararg values: V8Value): V8Value {
        // The non-null assertion throws NullPointerException if no runtime has been set. The
        // runtime is only used to build the returned value, but this check happens before any
        // argument is read.
        val runtime = CoreRuntime.runtime!!
        val args = values.toList()

        // Each argument block runs the same type dispatch against a fixed target class. Here the
        // target is String, so a null or undefined first argument throws NullPointerException, and
        // any other value goes through asString, which also throws if it yields null.
        val source__ = run {
            val value = args[0]
            if (String::class == Unit::class) {
                Unit
            } else if (String::class == Any::class) {
                Unit
            } else if (value.isNullOrUndefined) {
                // Null and undefined are rejected before any conversion in all three blocks, so
                // the String, ByteArray and Boolean given to evaluate are never built from a JS
                // null.
                throw NullPointerException("null cannot be cast to non-null type kotlin.String")
            } else if (String::class.java.superclass == ObservableState::class.java) {
                (String::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null) as ObservableState).apply {
                    bridge((value as V8ValueObject))
                    println("Created instance $this")
                }
            } else if (String::class == String::class) {
                // Example: the JS string 'abc' arrives as the Kotlin String abc.
                value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
            } else if (String::class == Boolean::class) {
                value.asBoolean()
            } else if (String::class == Int::class) {
                value.asInt()
            } else if (String::class == Double::class) {
                value.asDouble()
            } else if (String::class == Float::class) {
                (value as V8ValueDouble).value.toFloat()
            } else if (String::class == ByteArray::class) {
                ((value as? V8ValueString)?.value?.toByteArray()
                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                    ?: (value as? V8ValueTypedArray)?.toBytes())
                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
            } else if (String::class == V8ValueObject::class) {
                (value as V8ValueObject)
            } else if (String::class == V8Value::class) {
                (value)
            } else if (String::class == AppError::class) {
                AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
            } else if (value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.String")
            } else {
                json.decodeFromString<String>(
                    (value as V8ValueObject).toJsonString()!!
                )
            }
        }

        // The second argument targets ByteArray. A JS string becomes its UTF-8 bytes (for example,
        // 'hi' gives the two bytes 104 and 105), and an ArrayBuffer or typed array is read out
        // with toBytes. Any other non-null value, such as a plain number, matches none of the
        // three and throws NullPointerException.
        val optionsRaw_ = run {
            val value = args[1]
            if (ByteArray::class == Unit::class) {
                Unit
            } else if (ByteArray::class == Any::class) {
                Unit
            } else if (value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.ByteArray")
            } else if (ByteArray::class.java.superclass == ObservableState::class.java) {
                (ByteArray::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null) as ObservableState).apply {
                    bridge((value as V8ValueObject))
                    println("Created instance $this")
                }
            } else if (ByteArray::class == String::class) {
                value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.ByteArray")
            } else if (ByteArray::class == Boolean::class) {
                value.asBoolean()
            } else if (ByteArray::class == Int::class) {
                value.asInt()
            } else if (ByteArray::class == Double::class) {
                value.asDouble()
            } else if (ByteArray::class == Float::class) {
                (value as V8ValueDouble).value.toFloat()
            } else if (ByteArray::class == ByteArray::class) {
                ((value as? V8ValueString)?.value?.toByteArray()
                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                    ?: (value as? V8ValueTypedArray)?.toBytes())
                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.ByteArray")
            } else if (ByteArray::class == V8ValueObject::class) {
                (value as V8ValueObject)
            } else if (ByteArray::class == V8Value::class) {
                (value)
            } else if (ByteArray::class == AppError::class) {
                AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
            } else if (value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.ByteArray")
            } else {
                json.decodeFromString<ByteArray>(
                    (value as V8ValueObject).toJsonString()!!
                )
            }
        }

        // The third argument targets Boolean: after the null check the value is read with
        // asBoolean. Passing undefined for the flag is therefore an error rather than a default of
        // false.
        val forceAsUtf8_ = run {
            val value = args[2]
            if (Boolean::class == Unit::class) {
                Unit
            } else if (Boolean::class == Any::class) {
                Unit
            } else if (value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            } else if (Boolean::class.java.superclass == ObservableState::class.java) {
                (Boolean::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null) as ObservableState).apply {
                    bridge((value as V8ValueObject))
                    println("Created instance $this")
                }
            } else if (Boolean::class == String::class) {
                value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            } else if (Boolean::class == Boolean::class) {
                value.asBoolean()
            } else if (Boolean::class == Int::class) {
                value.asInt()
            } else if (Boolean::class == Double::class) {
                value.asDouble()
            } else if (Boolean::class == Float::class) {
                (value as V8ValueDouble).value.toFloat()
            } else if (Boolean::class == ByteArray::class) {
                ((value as? V8ValueString)?.value?.toByteArray()
                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                    ?: (value as? V8ValueTypedArray)?.toBytes())
                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            } else if (Boolean::class == V8ValueObject::class) {
                (value as V8ValueObject)
            } else if (Boolean::class == V8Value::class) {
                (value)
            } else if (Boolean::class == AppError::class) {
                AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
            } else if (value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            } else {
                json.decodeFromString<Boolean>(
                    (value as V8ValueObject).toJsonString()!!
                )
            }
        }

        // The casts restate the types each block produced, since the run blocks are typed Any
        // because their branches return different types. The arguments reach evaluate in JS order:
        // source, the options bytes, then the UTF-8 flag.
        val result = state.evaluate(
            source__ as String,
            optionsRaw_ as ByteArray,
            forceAsUtf8_ as Boolean,
        )

        // A null result from evaluate becomes a JS null created in the current runtime, not
        // undefined.
        return if (result == null) {
            runtime.createV8ValueNull()
        } else if (V8Value::class.java.superclass == ObservableState::class.java) {
            // observable states are handed back as their backing JS object
            (result as ObservableState).js as V8Value
        } else {
            // The return target is fixed to V8Value, so a non-null result leaves through the
            // V8Value branch as the same object evaluate produced, cast without conversion. A
            // result of any other type would fail that cast with ClassCastException.
            val resultClass = V8Value::class
            // if the class is Unit, return undefined
            if (resultClass == Unit::class) {
                runtime.createV8ValueUndefined()
            } else if (resultClass == V8Value::class) {
                // if the return type is a V8Value itself, return the input, no conversion required
                (result as V8Value)
            } else if (resultClass == V8ValueObject::class) {
                // if the return type is a V8Value itself, return the input, no conversion required
                (result as V8ValueObject)
            } else if (resultClass == String::class) {
                runtime.createV8ValueString(result as String)
            } else if (resultClass == Boolean::class) {
                runtime.createV8ValueBoolean(result as Boolean)
            } else if (resultClass == Int::class) {
                runtime.createV8ValueInteger(result as Int)
            } else if (resultClass == Double::class) {
                runtime.createV8ValueDouble(result as Double)
            } else if (resultClass == Float::class) {
                runtime.createV8ValueDouble((result as Float).toDouble())
            } else {
                // For other targets, the result is serialized to text with kotlinx Json and parsed
                // by the script's global JSON.parse, which gives a fresh JS value.
                runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                    "parse",
                    Json.encodeToString(result)
                )!!
            }
        }
    }

}
