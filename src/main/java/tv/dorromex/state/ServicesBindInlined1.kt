/*
 * Exposes a JavaScript-callable function named "test" that turns a V8 value into an Array<Service>
 * and hands it to the view model's setServices. While it converts, the shared ObservableState's
 * locked flag is held true. Conversion is picked by the target class. For this array type the
 * inner branch ends in JSON decoding. Any Exception during conversion is logged with
 * ServicesBindInlined1Message and swallowed, so setServices is not called and the model keeps its
 * earlier services.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

internal class ServicesBindInlined1(
  private val state: ObservableState,
  private val model: ServicesViewModel,
) : IJavetAnonymous {
  @V8Function(name = "test")
  fun test(value: V8Value) {
    // Raised before conversion and lowered at the end of the method, after the try/catch, so the
    // flag is cleared both after success and after a logged Exception.
    state.locked.set(true)
    try {
      val newValue = when (kotlin.Array<tv.dorromex.state.Service>::class) {
        Any::class -> Unit
        Unit::class -> Unit
        else -> {
          // A null or undefined value is rejected here with a NullPointerException. The catch
          // below logs it, so setServices never receives a missing array.
          if (value.isNullOrUndefined) {
            throw NullPointerException(
              "null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Service>")
          }
          if (Array<tv.dorromex.state.Service>::class.java.superclass == ObservableState::class.java) {
            val instance = Array<tv.dorromex.state.Service>::class.java.getDeclaredConstructor(
              V8ValueObject::class.java
            ).newInstance(null) as ObservableState
            instance.bridge(value as V8ValueObject)
            println("Created instance $instance")
            instance
          } else {
            when (kotlin.Array<tv.dorromex.state.Service>::class) {  // convert from JS
              String::class -> value.asString()
              Boolean::class -> value.asBoolean()
              Int::class -> value.asInt()
              Double::class -> value.asDouble()
              Float::class -> (value as V8ValueDouble).value.toFloat()
              ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes()
              ?: (value as? V8ValueTypedArray)?.toBytes())
              V8ValueObject::class -> value as V8ValueObject
              V8Value::class -> value
              AppError::class -> {
                val o = value.takeIf { it is V8ValueObject }?.let { it as V8ValueObject }
                AppError(
                  message = o?.getString("message") ?: value.toString(),
                )
              }
              else -> {  // assume type is serializable
                // V8 serializes the object to JSON text, which the shared json instance decodes
                // into Service elements. A value that is not a V8ValueObject fails the cast and
                // ends up in the log.
                json.decodeFromString<Array<tv.dorromex.state.Service>>((value as V8ValueObject).toJsonString())
              }
            }
          }
        }
      } as Array<tv.dorromex.state.Service>
      // Reached only when the conversion and the cast to Array<Service> both succeed.
      model.setServices(newValue)
    } catch (e: Exception) {
      // The error is passed with ServicesBindInlined1Message, a () -> Any whose text names the
      // Array<Service> target type.
      CoreRuntime.log.error(e, ServicesBindInlined1Message)
    }
    state.locked.set(false)
  }
}
