/*
 * Settles a JS promise with the outcome of removing a DRM session's keys. removeKeysPromise runs a
 * RemoveKeysAction through session.withDrm, converts the Unit result into a V8 value, resolves the
 * promise with it and closes both handles. Any exception is logged and rejects the promise
 * instead.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValuePromise
import kotlin.reflect.KClass
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

internal suspend fun removeKeysPromise(
    runtime: V8Runtime,
    promise: V8ValuePromise,
    session: DrmCryptoSession,
) {
    try {
        // If the action throws, nothing below runs and the promise is rejected in the catch block.
        session.withDrm(action = RemoveKeysAction(session))
        val result = Unit
        // Convert the result into a JS value: known primitive types map directly, anything else goes through JSON.parse
        val js: V8Value = if (Unit::class.java.superclass == ObservableState::class.java) {
            (result as ObservableState).js
        } else {
            val resultClass: KClass<*> = Unit::class
            when (resultClass) {
                // Here resultClass is Unit::class, so this first branch matches and the promise
                // resolves to undefined.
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
        // The promise is resolved before js is closed, so the value is still live when it is
        // handed to V8.
        promise.resolve(js)
        promise.close()
        js.close()
    } catch (ex: Exception) {
        CoreRuntime.log.error(ex) { "Promise failed" }
        promise.reject(ex)
        promise.close()
    }
}
