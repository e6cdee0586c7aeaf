package tv.dorromex.runtime

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import com.caoccao.javet.values.primitive.V8ValueString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.util.json

/**
 * Inline with reified R so each Kotlin return type can be checked at run time; the returned JS
 * function ignores its arguments.
 */
@Throws(JavetException::class)
inline fun <reified R> Function(noinline fn: () -> R): V8Value {
    val context = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, object : IJavetDirectCallable.NoThisAndResult<Exception> {
        @Throws(JavetException::class)
        override fun call(vararg values: V8Value?): V8Value {
            // CoreRuntime.runtime must still be set when JS calls the function, not only when it
            // is created.
            val runtime = CoreRuntime.runtime!!
            val result = fn()
            // Converts the Kotlin result into a JS value based on R
            return when {
                // A null result becomes JS null whatever R is, so later branches can cast without
                // null checks.
                result == null -> runtime.createV8ValueNull()
                // Only direct subclasses of ObservableState match here; deeper subclasses take the
                // JSON branch.
                R::class.java.superclass == ObservableState::class.java -> (result as ObservableState).js
                R::class == Unit::class -> runtime.createV8ValueUndefined()
                R::class == V8Value::class -> (result as V8Value)
                R::class == V8ValueObject::class -> (result as V8ValueObject)
                R::class == String::class -> runtime.createV8ValueString(result as String)
                R::class == Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
                R::class == Int::class -> runtime.createV8ValueInteger(result as Int)
                R::class == Double::class -> runtime.createV8ValueDouble(result as Double)
                R::class == Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
                else -> runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString<R>(result))!!
            }
        }
    })
    return CoreRuntime.runtime!!.createV8ValueFunction(context)
}

@Throws(JavetException::class)
inline fun <reified R, reified A> Function(noinline fn: (A) -> R): V8Value {
    val context = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, object : IJavetDirectCallable.NoThisAndResult<Exception> {
        @Throws(JavetException::class)
        override fun call(vararg values: V8Value?): V8Value {
            val runtime = CoreRuntime.runtime!!
            // JS must pass at least one argument; with none, indexing throws. Extra arguments are
            // ignored.
            val value = values.toList()[0]
            // Converts the first JS argument into A
            val arg = when {
                // Checked before the null tests, so an Any or Unit parameter always receives Unit.
                A::class == Any::class -> Unit
                A::class == Unit::class -> Unit
                value == null -> null
                value.isNullOrUndefined -> null
                A::class.java.superclass == ObservableState::class.java -> {
                    // A needs a constructor taking one V8ValueObject; it is called with null, and
                    // bridge then attaches the JS object.
                    val state = A::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                    state.bridge(value as V8ValueObject)
                    println("Created instance $state")
                    state
                }
                A::class == String::class -> value.asString()
                A::class == Boolean::class -> value.asBoolean()
                A::class == Int::class -> value.asInt()
                A::class == Double::class -> value.asDouble()
                A::class == Float::class -> value.asDouble().toFloat()
                A::class == ByteArray::class -> {
                    ((value as? V8ValueString)?.value?.toByteArray()
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes())
                }
                A::class == V8ValueObject::class -> value as V8ValueObject
                A::class == V8Value::class -> value
                // Uses the object's message property, else the value's string form.
                A::class == AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                // The value must be an object, which goes through JSON into A.
                !value.isNullOrUndefined -> json.decodeFromString<A>((value as V8ValueObject).toJsonString())
                else -> null
            } as A
            val result = fn(arg)
            // Converts the Kotlin result into a JS value based on R
            return when {
                result == null -> runtime.createV8ValueNull()
                R::class.java.superclass == ObservableState::class.java -> (result as ObservableState).js
                R::class == Unit::class -> runtime.createV8ValueUndefined()
                R::class == V8Value::class -> (result as V8Value)
                R::class == V8ValueObject::class -> (result as V8ValueObject)
                R::class == String::class -> runtime.createV8ValueString(result as String)
                R::class == Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
                R::class == Int::class -> runtime.createV8ValueInteger(result as Int)
                R::class == Double::class -> runtime.createV8ValueDouble(result as Double)
                R::class == Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
                else -> runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString<R>(result))!!
            }
        }
    })
    return CoreRuntime.runtime!!.createV8ValueFunction(context)
}
