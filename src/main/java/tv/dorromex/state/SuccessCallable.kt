/*
 * Binds SoundsNative.success() to a JavaScript function with no receiver. Each call uses the
 * runtime held by CoreRuntime, runs success() and converts its result for JavaScript. A state
 * object is handed over as its own JS object, and a fixed set of plain types becomes matching V8
 * values. Any other value is written as JSON text and then parsed inside the runtime.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.KClass
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class SuccessCallable constructor(val state: SoundsNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
   override fun call(vararg values: V8Value): V8Value {
      // The runtime must be set before JavaScript calls this, or the call fails with a
      // NullPointerException.
      val v8: V8Runtime = CoreRuntime.runtime!!
      values.toList()

      val result = state.success()
      // Convert the Kotlin result into a JS value; anything else goes through JSON
      if (result.javaClass.superclass == ObservableState::class.java) return (result as ObservableState).js as V8Value
      val resultClass: KClass<*> = result::class
      when (resultClass) {
        Unit::class -> return v8.createV8ValueUndefined()
        V8Value::class -> return result as V8Value
        V8ValueObject::class -> return result as V8ValueObject
        String::class -> return v8.createV8ValueString(result as String)
        Boolean::class -> return v8.createV8ValueBoolean(result as Boolean)
        Int::class -> return v8.createV8ValueInteger(result as Int)
        Double::class -> return v8.createV8ValueDouble(result as Double)
        // Float becomes a double, so 2.25f reaches JavaScript as 2.25.
        Float::class -> return v8.createV8ValueDouble((result as Float).toDouble())
      }
      val format = Json.encodeToString(Unit.serializer(), result)
      val json = v8.getGlobalObject().get<V8ValueObject>("JSON")
      // The non-null assertion throws if parse returns null.
      val jsonVal = json.invoke<V8Value>("parse", format)!!
      return jsonVal
   }
}
