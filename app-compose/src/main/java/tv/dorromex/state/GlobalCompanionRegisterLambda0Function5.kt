/*
 * Bridges a JavaScript call into GlobalNative.clearInterval using the engine held by CoreRuntime.
 * The first argument goes through the same generic conversion chain as the other bindings, here
 * resolved for Double, so a JavaScript number is read as a Kotlin Double. The Unit result of
 * clearInterval is then mapped to a new JavaScript undefined.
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

// JS binding: converts the first argument to a Double, passes it to clearInterval and returns undefined.
class GlobalCompanionRegisterLambda0Function5(private val stateInlined: GlobalNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value?): V8Value {
        // If CoreRuntime.runtime is null, the !! throws before clearInterval is reached. The
        // engine is used only to build the return value.
        val v8 = (CoreRuntime).runtime!!
        // Double::class matches neither Any nor Unit, so the null check always runs and a null or
        // undefined first argument throws NullPointerException instead of clearing anything.
        // Arguments beyond the first are ignored, and with no arguments get(0) throws
        // IndexOutOfBoundsException.
        return stateInlined.clearInterval( values.toList().get(0).let { v8Value -> if (Double::class == Any::class) { Unit } else if (Double::class == Unit::class) { Unit } else { if (v8Value == null || v8Value.isNullOrUndefined) { throw NullPointerException("null cannot be cast to non-null type kotlin.Double") }
                // The boxed Double class extends java.lang.Number, not ObservableState, so no
                // bridged instance is ever created here.
                if(Double::class.javaObjectType.superclass == ObservableState::class.java) { Double::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null).apply { (this as ObservableState).bridge(v8Value as V8ValueObject) }.also { println("Created instance $it") } }
                else { when(Double::class) {
                    String::class -> v8Value.asString()
                    Boolean::class -> v8Value.asBoolean()
                    Int::class -> v8Value.asInt()
                    // This is the branch the when selects, because its subject is Double::class.
                    // asDouble reads the JavaScript number that is then cast and passed to
                    // clearInterval.
                    Double::class -> v8Value.asDouble()
                    Float::class -> (v8Value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (v8Value as? V8ValueString)?.value?.toByteArray() ?: (v8Value as? V8ValueArrayBuffer)?.toBytes() ?: (v8Value as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> (v8Value as V8ValueObject)
                    V8Value::class -> v8Value
                    AppError::class -> AppError((v8Value as? V8ValueObject)?.getString("message") ?: v8Value.toString())
                    else -> { if (v8Value.isNullOrUndefined) { throw NullPointerException("null cannot be cast to non-null type kotlin.Double") };
                        json.decodeFromString<Double>( (v8Value as V8ValueObject).toJsonString() ) }
                }
                }
            } } as Double )
            .let { value ->
            if (Unit::class.java.superclass == ObservableState::class.java) { (value as ObservableState).js }
            else { when(Unit::class) {
                // Because the subject is Unit::class and Unit does not extend ObservableState,
                // this branch is always taken. The caller therefore gets a newly created
                // undefined.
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
