/*
 * Runs a DrmKeyRequestAction through the session and settles a JavaScript promise with the Base64
 * request it yields. run() passes the action to session.withDrm, wraps the string as a V8 value,
 * resolves the promise, and then closes the promise and value handles. If any step throws, the
 * error is logged and the promise is rejected and closed.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValuePromise
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlin.reflect.KClass
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

internal class DrmKeyRequestPromise(
    private val runtime: V8Runtime,
    private val promise: V8ValuePromise,
    private val session: DrmCryptoSession,
    private val init: String,
    private val mimeType: String,
    private val offline: Boolean
) {
    /**
     * Suspends while session.withDrm runs the action, and closes the promise on both the resolve
     * and the reject path.
     */
    suspend fun run() {
        try {
            val result: Any? = session.withDrm(DrmKeyRequestAction(session, init, mimeType, offline))
            // Converts the result into a JS value according to its declared type
            val v: V8Value = if (result == null) {
                // A null result reaches JS as null rather than as an empty string.
                runtime.createV8ValueNull()
            } else if (ObservableState::class.java.equals(String::class.java.superclass)) {
                (result as ObservableState).js as V8Value
            } else {
                // The type is fixed to String, so the String branch wraps the Base64 request bytes
                // as a JS string for the license call.
                val type: KClass<*> = String::class
                when (type) {
                    Unit::class -> runtime.createV8ValueUndefined()
                    V8Value::class -> result as V8Value
                    V8ValueObject::class -> result as V8ValueObject
                    String::class -> runtime.createV8ValueString(result as String)
                    Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
                    Int::class -> runtime.createV8ValueInteger(result as Int)
                    Double::class -> runtime.createV8ValueDouble(result as Double)
                    Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
                    else -> runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(String.serializer(), result as String))!!
                }
            }
            // The promise is resolved first, and v is closed only after resolve has used it.
            promise.resolve(v)
            promise.close()
            v.close()
        } catch (x: Exception) {
            // A failed key request, a cast or resolve all end here, and the caught exception is
            // passed to reject as the reason.
            CoreRuntime.log.error(x) { "Promise failed" }
            promise.reject(x)
            promise.close()
        }
    }
}
