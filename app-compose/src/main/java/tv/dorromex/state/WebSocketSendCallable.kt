/*
 * Exposes WebSocketNative.send to JavaScript as a direct callable with no receiver. call takes the
 * first argument and converts it to a Kotlin String through a chain of type checks written against
 * the fixed target type String. It hands that String to send. It then turns send's Unit result
 * back into a V8 value through a second chain of checks. With these fixed types, the argument goes
 * through the null check and then asString, and the caller always gets undefined back.
 */
package tv.dorromex.state

import tv.dorromex.runtime.util.json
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

class WebSocketSendCallable(private val state: WebSocketNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value): V8Value {
        // Needs CoreRuntime.runtime to be set; otherwise the !! throws NullPointerException before
        // any argument is read.
        val runtime = CoreRuntime.runtime!!
        // Only the first JS argument is used and any extra ones are ignored; a call with no
        // arguments throws IndexOutOfBoundsException.
        val input = values.toList()[0]
        val arg = fun(value: V8Value?): kotlin.String? {
            return (when {
            String::class == Any::class -> Unit
            String::class == kotlin.Unit::class -> Unit
            else -> when {
                // A JS null or undefined argument, as in send(undefined), throws here and nothing
                // is sent.
                value == null || value.isNullOrUndefined() -> throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                // String's superclass is Object, not ObservableState, so this check is false and
                // evaluation moves on to the String branch.
                String::class.java.superclass == ObservableState::class.java -> {
                        val result = String::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                        val final = result as ObservableState
                        final.bridge(value as V8ValueObject)
                        println("Created instance $final")
                        result
                    }
                // This is the branch that matches, so the argument reaches send as the text that
                // asString returns; if asString yields null, this also throws.
                String::class == kotlin.String::class -> value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                String::class == Boolean::class -> value.asBoolean()
                String::class == kotlin.Int::class -> value.asInt()
                String::class == Double::class -> value.asDouble()
                String::class == Float::class -> (value as V8ValueDouble).value.toFloat()
                String::class == kotlin.ByteArray::class -> if (value is V8ValueString) {
                        value.value?.toByteArray()
                    } else if (value is V8ValueArrayBuffer) {
                        value.toBytes()
                    } else if (value is V8ValueTypedArray) {
                        value.toBytes()
                    } else {
                        null
                    }?:throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                String::class == com.caoccao.javet.values.reference.V8ValueObject::class -> value as V8ValueObject
                String::class == com.caoccao.javet.values.V8Value::class -> value
                String::class == tv.dorromex.runtime.AppError::class -> AppError(((value as? V8ValueObject)?.getString("message") ?: value.toString()))
                else -> {
                    (if (value.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                    } else {
                        json.decodeFromString<String>((value as V8ValueObject).toJsonString())
                    }) as String?
                }
            }
            }
            ) as String?
        }(input)!!
        // send declares no return type, so output is Unit.
        val output = state.send(arg)
        return (when {
            Unit::class.java.superclass == ObservableState::class.java -> (output as ObservableState).js
            // Unit's superclass is Object, so the check above fails and this always-true
            // comparison returns JS undefined to the caller.
            kotlin.Unit::class == kotlin.Unit::class -> runtime.createV8ValueUndefined()
            kotlin.Unit::class == V8Value::class -> output as V8Value
            kotlin.Unit::class == V8ValueObject::class -> output as V8ValueObject
            kotlin.Unit::class == String::class -> runtime.createV8ValueString(output as String)
            kotlin.Unit::class == Boolean::class -> runtime.createV8ValueBoolean(output as Boolean)
            kotlin.Unit::class == kotlin.Int::class -> runtime.createV8ValueInteger(output as Int)
            kotlin.Unit::class == Double::class -> runtime.createV8ValueDouble(output as Double)
            kotlin.Unit::class == Float::class -> runtime.createV8ValueDouble((output as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString(output))!!
        })
    }
}
