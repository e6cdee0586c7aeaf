/*
 * Bridges a JavaScript call into GlobalNative.setImmediate on the engine held by CoreRuntime. The
 * call method takes the first argument and runs it through a generic conversion chain, here
 * resolved for V8Value, so the argument is handed on unchanged. The Unit result of setImmediate
 * then goes through a second chain that always yields a freshly created JavaScript undefined.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// JS binding: converts the first argument to a V8Value, passes it to setImmediate and returns undefined.
class GlobalCompanionRegisterLambda0Function4(private val stateInlined: GlobalNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value?): V8Value {
        // The runtime is read before any argument is touched, so if CoreRuntime.runtime is still
        // null the !! throws and setImmediate never runs. The engine is needed only to create the
        // undefined return value.
        val v8 = (CoreRuntime).runtime!!
        // Only the first argument is read and any extra ones are ignored. A call with no arguments
        // makes get(0) throw IndexOutOfBoundsException.
        return stateInlined.setImmediate( values.toList().get(0).let {
                // The Any and Unit tests compare V8Value::class with other classes, so both are
                // false and control always reaches the null check. A JavaScript null or undefined
                // argument is therefore rejected with a NullPointerException and never reaches
                // setImmediate.
                v8Value -> if (V8Value::class == Any::class) { Unit } else if (V8Value::class == Unit::class) { Unit } else { if (v8Value == null || v8Value.isNullOrUndefined) { throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value") }
                if(V8Value::class.java.superclass == ObservableState::class.java) { V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null).apply { (this as ObservableState).bridge(v8Value as V8ValueObject) }.also { println("Created instance $it") } }
                else { when(V8Value::class) {
                    String::class -> v8Value.asString()
                    Boolean::class -> v8Value.asBoolean()
                    Int::class -> v8Value.asInt()
                    Double::class -> v8Value.asDouble()
                    Float::class -> (v8Value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (v8Value as? V8ValueString)?.value?.toByteArray() ?: (v8Value as? V8ValueArrayBuffer)?.toBytes() ?: (v8Value as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> (v8Value as V8ValueObject)
                    // This is the branch the when selects, because its subject is V8Value::class.
                    // The argument passes through as the same object, with no copy or conversion.
                    V8Value::class -> v8Value
                    AppError::class -> AppError((v8Value as? V8ValueObject)?.getString("message") ?: v8Value.toString())
                    else -> { if (v8Value.isNullOrUndefined) { throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value") };
                        json.decodeFromString<V8Value>( (v8Value as V8ValueObject).toJsonString() ) }
                }
                }
            } } as V8Value )
            .let { value ->
            if (Unit::class.java.superclass == ObservableState::class.java) { (value as ObservableState).js }
            else { when(Unit::class) {
                // The subject is fixed at Unit::class, and the superclass test above is false for
                // Unit. So this branch is always taken, and the JavaScript caller receives
                // undefined whatever setImmediate did.
                Unit::class -> v8.createV8ValueUndefined()
                V8Value::class -> value as V8Value
                V8ValueObject::class -> value as V8ValueObject
                String::class -> v8.createV8ValueString(value as String)
                Boolean::class -> v8.createV8ValueBoolean(value as Boolean)
                Int::class -> v8.createV8ValueInteger(value as Int)
                Double::class -> v8.createV8ValueDouble(value as Double)
                Float::class -> v8.createV8ValueDouble( (value as Float).toDouble())
                else -> { v8.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString(value)) }
            }
            } }
    }
}
