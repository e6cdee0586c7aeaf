/*
 * Exposes AppStateNative.check_if_update_is_suggested to JavaScript as a direct callback that
 * ignores its arguments. Each call reads the shared CoreRuntime.runtime, fetches the result and
 * returns JS null when it is null. Otherwise the result goes through a type-driven conversion
 * whose declared type is fixed to V8Value, so the value comes back to JavaScript as it is.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.KClass
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class CheckIfUpdateSuggestedCallback(
  private val state: AppStateNative
): IJavetDirectCallable.NoThisAndResult<Exception> {
  @Throws(JavetException::class)
  override fun call(vararg values: V8Value?): V8Value {
    // The runtime must be set before JavaScript calls this, or the !! throws.
    val runtime = CoreRuntime.runtime!!
    val args = values.toList()
    val result: V8Value? = state.check_if_update_is_suggested()
    when (result) {
      null -> return runtime.createV8ValueNull()
      else -> {
        if (V8Value::class.java.superclass == ObservableState::class.java) {
          return (result as ObservableState).js
        }
        // Convert the result to a JS value according to its declared type
        val resultClass: KClass<*> = V8Value::class
        // With resultClass fixed to V8Value the when takes the V8Value branch; the other branches
        // only matter if the declared type changes.
        return when (resultClass) {
          Unit::class -> runtime.createV8ValueUndefined()
          V8Value::class -> result
          V8ValueObject::class -> result as V8ValueObject
          String::class -> runtime.createV8ValueString(result as String)
          Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
          Int::class -> runtime.createV8ValueInteger(result as Int)
          Double::class -> runtime.createV8ValueDouble(result as Double)
          Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
          else -> runtime.globalObject.get<V8ValueObject>("JSON")
            .invoke<V8Value>("parse", Json.encodeToString(result))!!
        }
      }
    }
  }

}
