/*
 * Bridges a JavaScript clearTimeout call to GlobalNative: the single argument becomes a Double
 * timer id, goes to GlobalNative.clearTimeout, and the Unit result is returned to JavaScript as
 * undefined. The conversion and return blocks are generic and keyed on fixed types, so only one
 * branch of each runs here. The V8 runtime is read from CoreRuntime, which must already be set
 * when JavaScript calls this.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Registered as a direct callable with no receiver that must return a V8Value; it acts on the
 * timer map of the GlobalNative it wraps.
 */
@Suppress("Unused")
class GlobalClearTimeoutFunction (private val state: GlobalNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value?): V8Value {
        val runtime: V8Runtime = CoreRuntime.runtime!!
        // Only the first argument is read; extra arguments are ignored, and a call with none
        // throws from the index access.
        val value = values.toList()[0]
        // Generic conversion of the JS argument to the native type (here a Double)
        val argType: KClass<*> = Double::class
        // argType is Double, so this test is false and the else branch always runs.
        val id: Double = if (argType == Any::class || argType == Unit::class) {
            Unit as Double
        } else {
            // A missing, null or undefined id raises a NullPointerException instead of being
            // treated as a no-op.
            if (value == null || value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
            }
            // Double's superclass is Number, not ObservableState, so control falls through to the
            // when below.
            if (Double::class.java.superclass == ObservableState::class.java) {
                val instance = Double::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null) as ObservableState
                instance.bridge(value as V8ValueObject)
                println("Created instance $instance")
                instance as Double
            } else when (argType) {
                String::class -> value.asString() as Double
                Boolean::class -> value.asBoolean() as Double
                Int::class -> value.asInt() as Double
                // The branch taken: a JS number such as 3 becomes 3.0.
                Double::class -> value.asDouble()
                Float::class -> (value as V8ValueDouble).value.toFloat() as Double
                ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                    ?: (value as? V8ValueTypedArray)?.toBytes()) as Double
                V8ValueObject::class -> (value as V8ValueObject) as Double
                V8Value::class -> value as Double
                AppError::class -> AppError(
                    (value as? V8ValueObject)?.getString("message") ?: value.toString()
                ) as Double
                else -> {
                    if (value.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
                    }
                    val text = (value as V8ValueObject).toJsonString()!!
                    json.decodeFromString(Double.serializer(), text)
                }
            }
        }
        // Removes and cancels the matching timer job; an id with no entry changes nothing.
        state.clearTimeout(id)
        val result = Unit
        // Generic conversion of the native result (here Unit) back to a JS value
        if (Unit::class.java.superclass == ObservableState::class.java) {
            return (result as ObservableState).js
        }
        val resultType: KClass<*> = Unit::class
        return when (resultType) {
            // The branch taken, so JavaScript always receives undefined.
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> result as V8Value
            V8ValueObject::class -> result as V8ValueObject
            String::class -> runtime.createV8ValueString(result as String)
            Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
            Int::class -> runtime.createV8ValueInteger(result as Int)
            Double::class -> runtime.createV8ValueDouble(result as Double)
            Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON")
                .invoke<V8Value>("parse", Json.encodeToString(Unit.serializer(), result))!!
        }
    }
}
