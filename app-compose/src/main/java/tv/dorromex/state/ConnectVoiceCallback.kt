/*
 * Lets JavaScript call connect on the VoiceStateNative given at construction. The call reads the
 * first JS argument, converts it to a Voice by matching Voice's class against a fixed series of
 * cases, and passes the result (or null) to connect. It then maps the Unit result back to a JS
 * value. CoreRuntime.runtime must be set before JS invokes it.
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

class ConnectVoiceCallback(private val state: VoiceStateNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value?): V8Value? {
        // Throws a NullPointerException if JS calls in before CoreRuntime.runtime has been
        // assigned.
        val runtime = CoreRuntime.runtime!!
        // Only the first argument is read and any extra ones are ignored; a call with no arguments
        // throws IndexOutOfBoundsException here.
        val value = values.toList()[0]
        // Convert the JS argument into a Voice
        val voice: Voice? = when (Voice::class) {
            Any::class -> Unit as Voice
            Unit::class -> Unit as Voice
            else -> if (value != null && !value.isNullOrUndefined()) {
                // Types whose direct superclass is ObservableState are built through their
                // V8ValueObject constructor and then bridged to the JS object, so the argument
                // must be an object or the cast throws ClassCastException.
                if (Voice::class.java.superclass == ObservableState::class.java) {
                    val instance = Voice::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) as ObservableState
                    instance.bridge(value as V8ValueObject)
                    println("Created instance $instance")
                    instance as Voice
                } else {
                    when (Voice::class) {
                        String::class -> value.asString() as Voice
                        Boolean::class -> value.asBoolean() as Voice
                        Int::class -> value.asInt() as Voice
                        Double::class -> value.asDouble() as Voice
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Voice
                        // Accepts a JS string (as UTF-8 bytes), an ArrayBuffer or a typed array;
                        // any other kind of value yields null.
                        ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()) as Voice?
                        V8ValueObject::class -> (value as V8ValueObject) as Voice
                        V8Value::class -> value as Voice
                        // Takes the object's message property, and falls back to the value's
                        // string form when the argument is not an object or that lookup gives
                        // null.
                        AppError::class -> AppError(
                            (value as? V8ValueObject)?.getString("message") ?: value.toString()
                        ) as Voice
                        else -> if (!value.isNullOrUndefined()) {
                            // Any other type goes through JSON: the JS object is stringified and
                            // decoded with the shared json instance, so a non-object argument
                            // fails the cast.
                            val s = (value as V8ValueObject).toJsonString()
                            json.decodeFromString<Voice?>(s)
                        } else {
                            null
                        }
                    }
                }
            } else {
                null
            }
        }
        state.connect(voice)
        if (Unit::class.java.superclass == ObservableState::class.java) {
            return (Unit as ObservableState).js as V8Value?
        }
        return when(Unit::class) {
            // The result type is Unit, so this branch is the one taken and JS receives undefined.
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> Unit as V8Value
            V8ValueObject::class -> Unit as V8ValueObject
            String::class -> runtime.createV8ValueString(Unit as String)
            Boolean::class -> runtime.createV8ValueBoolean(Unit as Boolean)
            Int::class -> runtime.createV8ValueInteger(Unit as Int)
            Double::class -> runtime.createV8ValueDouble(Unit as Double)
            Float::class -> runtime.createV8ValueDouble((Unit as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON")
                .invoke<V8Value>("parse", Json.encodeToString(Unit))
        }
    }
}
