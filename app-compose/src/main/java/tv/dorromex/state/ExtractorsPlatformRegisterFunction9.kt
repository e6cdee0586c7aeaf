/*
 * Exposes a native cache read to JavaScript as a Javet direct callable with no receiver. Each call
 * asks the ExtractorsPlatformNative given at construction for its cached String through read_cache
 * and turns the result into a V8 value, a string when an entry is present. The V8 runtime must be
 * set on CoreRuntime first.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

public class ExtractorsPlatformRegisterFunction9(

            private val state: ExtractorsPlatformNative,
          

        ) :
            IJavetDirectCallable.NoThisAndResult<Exception> {

            @Throws(JavetException::class)
            override fun call(vararg values: V8Value?): V8Value {
                // Throws NullPointerException when no runtime has been set on CoreRuntime.
                val `runtime`: V8Runtime = CoreRuntime.runtime!!
                // Arguments passed from JS are not read, so a call with arguments gives the same
                // result as one with none.
                values.toList()
                // A missing cache entry is returned to JS as null
                return state.read_cache()?.let {
  if(String::class.java.superclass == ObservableState::class.java) {
    return@let (it as ObservableState).js
  }
  when(String::class) {
    Unit::class -> `runtime`.createV8ValueUndefined()
    V8Value::class -> it as V8Value
    V8ValueObject::class -> it as V8ValueObject
    // String is the source type and is not an ObservableState subclass, so this branch is taken
    // and the cached text is wrapped in a new V8 string through createV8ValueString.
    String::class -> `runtime`.createV8ValueString(it as String)
    Boolean::class -> `runtime`.createV8ValueBoolean(it as Boolean)
    Int::class -> `runtime`.createV8ValueInteger(it as Int)
    Double::class -> `runtime`.createV8ValueDouble(it as Double)
    Float::class -> `runtime`.createV8ValueDouble((it as Float).toDouble())
    else -> (`runtime`.getGlobalObject().get("JSON") as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(String.serializer(), it))
	  }

} ?: `runtime`.createV8ValueNull()
            }
        }
