/*
 * Makes SoundsNative.mute() callable from JavaScript as a V8 function with no receiver. Each call
 * gets the shared runtime from CoreRuntime and runs mute(). It then returns a V8 value. An
 * observable state gives its own JS object, a set of plain Kotlin types maps onto V8 values, and
 * any other result is turned into JSON and parsed by the runtime's JSON object.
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

class MuteCallable constructor(val state: SoundsNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
   override fun call(vararg values: V8Value): V8Value {
      // The runtime must be set before JavaScript calls this, or the call fails with a
      // NullPointerException.
      val v8: V8Runtime = CoreRuntime.runtime!!
      values.toList()

      val result = state.mute()
      // Convert the Kotlin result into a JS value; anything else goes through JSON
      if (result.javaClass.superclass == ObservableState::class.java) return (result as ObservableState<*, *>).js as V8Value
      val resultClass: KClass<*> = result::class
      // Branches compare exact runtime classes, so an Int result becomes a V8 integer, while a
      // subtype of a listed class falls through to JSON.
      when (resultClass) {
        Unit::class -> return v8.createV8ValueUndefined()
        V8Value::class -> return result as V8Value
        V8ValueObject::class -> return result as V8ValueObject
        String::class -> return v8.createV8ValueString(result as String)
        Boolean::class -> return v8.createV8ValueBoolean(result as Boolean)
        Int::class -> return v8.createV8ValueInteger(result as Int)
        Double::class -> return v8.createV8ValueDouble(result as Double)
        Float::class -> return v8.createV8ValueDouble((result as Float).toDouble())
      }
      val format = Json.encodeToString(Unit.serializer(), result)
      val json = v8.getGlobalObject().get<V8ValueObject>("JSON")
      // The non-null assertion throws if JSON.parse yields null.
      val jsonVal = json.invoke<V8Value>("parse", format)!!
      return jsonVal
   }
}
