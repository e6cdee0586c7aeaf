/*
 * Exposes a native cache write to JavaScript as a Javet direct callable that takes no receiver.
 * When V8 invokes call, the first argument is converted from a V8 value to a Kotlin String and
 * passed to write_cache on the ExtractorsPlatformNative given at construction, and undefined is
 * returned to the script. The V8 runtime must already be set on CoreRuntime before any call, and a
 * null, undefined or missing argument fails instead of writing anything.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

public class ExtractorsPlatformRegisterFunction8(

            private val state: ExtractorsPlatformNative,
          

        ) :
            IJavetDirectCallable.NoThisAndResult<Exception> {

            @Throws(JavetException::class)
            override fun call(vararg values: V8Value?): V8Value {
                // The non-null assertion throws NullPointerException if CoreRuntime.runtime has
                // not been set, before the argument is even read.
                val `runtime`: V8Runtime = CoreRuntime.runtime!!
                // Only the first argument is used and any extra ones are ignored; calling from JS
                // with no arguments makes toList()[0] throw IndexOutOfBoundsException.
                val `jsJ`: V8Value? = values.toList()[0]
// Converts the JS argument to the String expected by write_cache
val j: String = `jsJ`.let {
  if(String::class == Any::class) {
    Unit as String
  } else if(String::class == Unit::class) {
    Unit as String
  } else if (`it` == null || `it`.isNullOrUndefined()) {
    throw NullPointerException(
    "null cannot be cast to non-null type kotlin.String"
    )
  } else if (String::class.java.superclass == ObservableState::class.java) {
    (String::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
      bridge(it as V8ValueObject)
      println("Created instance ${this}")
    } as String
  } else if (String::class == String::class) {
    // With String as the target type, every class test before this one evaluates false, so any
    // non-null argument ends here; asString supplies the text, and a null result becomes a
    // NullPointerException.
    it.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
  } else if (String::class == Boolean::class) {
    it.asBoolean() as String
  } else if (String::class == Int::class) {
    it.asInt() as String
  } else if (String::class == Double::class) {
    it.asDouble() as String
  } else if (String::class == Float::class) {
			(it as V8ValueDouble).value.toFloat() as String
  } else if (String::class == ByteArray::class) {
((it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")) as String
  } else if (String::class == V8ValueObject::class) {
			it as V8ValueObject as String
 } else if (String::class == V8Value::class) {
    it as String
  } else if (String::class == AppError::class) {
    AppError((it as? V8ValueObject)?.getString("message") ?: it.toString()) as String
  } else if (it.isNullOrUndefined()) {
    throw NullPointerException(
    "null cannot be cast to non-null type kotlin.String"
    )
  } else {
    json.decodeFromString(String.serializer(), (it as V8ValueObject).toJsonString())
  }
}
// The write happens before the return value is built, so an exception from write_cache propagates
// to JS instead of undefined being returned.
state.write_cache(j)
                return Unit.let {
  if(Unit::class.java.superclass == ObservableState::class.java) {
    return@let (it as ObservableState).js
  }
  when(Unit::class) {
    // Unit is the result type and is not an ObservableState subclass, so this branch is the one
    // taken and the script receives undefined.
    Unit::class -> `runtime`.createV8ValueUndefined()
    V8Value::class -> it as V8Value
    V8ValueObject::class -> it as V8ValueObject
    String::class -> `runtime`.createV8ValueString(it as String)
    Boolean::class -> `runtime`.createV8ValueBoolean(it as Boolean)
    Int::class -> `runtime`.createV8ValueInteger(it as Int)
    Double::class -> `runtime`.createV8ValueDouble(it as Double)
    Float::class -> `runtime`.createV8ValueDouble((it as Float).toDouble())
    else -> (`runtime`.getGlobalObject().get("JSON") as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(Unit.serializer(), it))
	  }

}

            }
        }
