/*
 * Bridges a one-argument JS call to HttpServerNative.connect. The first argument is checked for
 * null or undefined, read as a Double and handed to connect. The Unit result is then turned back
 * into JS undefined. A missing runtime, a missing argument or a null or undefined argument throws.
 * Because call has no handler, that exception propagates out of it, and connect is not reached.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Has no JS receiver and returns a V8 value for each call. It keeps the native server state that
 * receives connect.
 */
class HttpServerRegisterCallback1(private val state: HttpServerNative) :
    IJavetDirectCallable.NoThisAndResult<Exception> {
        override fun call(vararg values: V8Value?): V8Value? {
            // Requires CoreRuntime.runtime to be set before any JS call; otherwise !! throws
            // NullPointerException before the argument is even read.
            val runtime = CoreRuntime.runtime!!;
            // Only the first argument is read and extra ones are ignored; calling with no
            // arguments throws IndexOutOfBoundsException.
            val value = values.toList()[0];
            // Converts the JS argument to the Double expected by connect()
            val targetClass: KClass<*> = Double::class
            val converted: Double = if (targetClass == Any::class) {
                Unit as Double
            } else if (targetClass == Unit::class) {
                Unit as Double
            } else {
                // Mirrors Kotlin's own failed-cast message, so a JS call with null or undefined
                // fails here instead of reaching connect.
                if (value == null || value.isNullOrUndefined()) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
                }
                if (Double::class.javaObjectType.superclass == ObservableState::class.java) {
                    val created = Double::class.javaObjectType
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) as ObservableState
                    created.bridge(value as V8ValueObject)
                    println("Created instance $created")
                    created as Double
                } else when (targetClass) {
                    String::class -> value.asString() as Double
                    Boolean::class -> value.asBoolean() as Double
                    Int::class -> value.asInt() as Double
                    // The branch taken, since the target is Double; a JS argument 3.5 arrives as
                    // the Kotlin Double 3.5.
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat() as Double
                    ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()) as Double
                    V8ValueObject::class -> value as V8ValueObject as Double
                    V8Value::class -> value as Double
                    AppError::class -> AppError(
                        (value as? V8ValueObject)?.getString("message") ?: value.toString()
                    ) as Double
                    else -> {
                        if (value.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
                        }
                        json.decodeFromString<Double>((value as V8ValueObject).toJsonString()!!)
                    }
                }
            }
            val doubleValue = converted.toDouble()
            // Reached only after a successful conversion, so connect always receives a real
            // Double.
            this@HttpServerRegisterCallback1.state.connect(doubleValue)
            val newObject = Unit;
            // Converts the Unit result back to a JS value
            if(Unit::class.java.superclass == ObservableState::class.java) {
                return (newObject as ObservableState).js as V8Value
            }
            val resultClass: KClass<*> = Unit::class
            return when (resultClass) {
                // connect gives JS nothing back, so every successful call returns the runtime's
                // undefined value.
                Unit::class -> runtime.createV8ValueUndefined()
                V8Value::class -> newObject as V8Value
                V8ValueObject::class -> newObject as V8ValueObject
                String::class -> runtime.createV8ValueString(newObject as String)
                Boolean::class -> runtime.createV8ValueBoolean(newObject as Boolean)
                Int::class -> runtime.createV8ValueInteger(newObject as Int)
                Double::class -> runtime.createV8ValueDouble(newObject as Double)
                Float::class -> runtime.createV8ValueDouble((newObject as Float).toDouble())
                else -> {
                    val message = Json.encodeToString(newObject)
                    runtime.getGlobalObject().get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        message
                    )!!
                }
            }
        }
    }
