/*
 * Bridges a JS call to HttpServerNative.close and returns JS undefined to the caller.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.KClass
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class HttpServerRegisterCallback2(private val state: HttpServerNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value?): V8Value? {
        // CoreRuntime.runtime must be initialised; if it is not, the !! throws before close runs,
        // and the server is left as it was.
        val runtime = CoreRuntime.runtime!!;
        val args = values.toList()
        // Any Exception from close propagates out of call, and in that case no undefined value is
        // created.
        this.state.close()
        val newObject = Unit;
        // Converts the Unit result back to a JS value
        if(Unit::class.java.superclass == ObservableState::class.java) {
            return (newObject as ObservableState).js as V8Value
        }
        val resultClass: KClass<*> = Unit::class
        return when (resultClass) {
            // Unit maps to the runtime's undefined, which is what each successful call returns.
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
                return runtime.getGlobalObject().get<V8ValueObject>("JSON").invoke<V8Value>(
                    "parse",
                    message
                )!!
            }
        }
    }
}
