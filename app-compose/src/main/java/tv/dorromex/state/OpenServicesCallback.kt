/*
 * Exposes AppStateNative.open_services to JavaScript as a direct callback that ignores its
 * arguments and always returns JS undefined. The setter-free call is made for its effect, and the
 * Unit result goes through a conversion whose declared type is fixed to Unit.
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

class OpenServicesCallback(
  private val state: AppStateNative
): IJavetDirectCallable.NoThisAndResult<Exception> {
  @Throws(JavetException::class)
  override fun call(vararg values: V8Value?): V8Value {
    // JavaScript may only call this once CoreRuntime.runtime is set; a null runtime makes the !!
    // throw.
    val runtime = CoreRuntime.runtime!!
    val args = values.toList()
    val result: Unit = state.open_services()
    // kotlin.Unit's superclass is Object, not ObservableState, so this return is not taken.
    if (Unit::class.java.superclass == ObservableState::class.java) {
      return (result as ObservableState).js
    }
    // Convert the result to a JS value according to its declared type
    val resultClass: KClass<*> = Unit::class
    // The Unit branch matches first and gives JS undefined.
    return when (resultClass) {
      Unit::class -> runtime.createV8ValueUndefined()
      V8Value::class -> result as V8Value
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
