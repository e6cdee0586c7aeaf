/*
 * Bridges a JS call to AppStateNative.show_request_review and converts the native result into a V8
 * value by its runtime class.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import kotlin.reflect.KClass

// Bridges a JS call to AppStateNative.show_request_review; arguments are ignored.
@Suppress("UNCHECKED_CAST")
class ShowRequestReviewCallable(val ref: AppStateNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg args: V8Value): V8Value {
        // A null CoreRuntime.runtime throws NullPointerException before the native method runs.
        val runtime = CoreRuntime.runtime!!
        val args = args.toList()
        // Called with no arguments whatever JS passed, so extra JS arguments have no effect.
        val result = ref.show_request_review()

        val kt = result as Any
        // Only a direct subclass of ObservableState returns its own JS handle; other values go to
        // the exact-class match, and unlisted classes are JSON-encoded and parsed back through the
        // runtime's JSON.parse.
        val js = if (kt::class.java.superclass == ObservableState::class.java) {
            (kt as ObservableState).js
        } else when (result::class as KClass<*>) {
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> result
            V8ValueObject::class -> result as V8ValueObject
            String::class -> runtime.createV8ValueString(result as String)
            Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
            Int::class -> runtime.createV8ValueInteger(result as Int)
            Double::class -> runtime.createV8ValueDouble(result as Double)
            Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON")(
                "parse",
                Json.encodeToString(result)
            )
        }
        return js
    }
}
