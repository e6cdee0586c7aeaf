/*
 * Works like the Service binding, but converts the V8 value into a nullable Array<ListItem> and
 * passes it to the view model's setTest_items. A null or undefined value becomes Kotlin null and
 * is forwarded rather than treated as an error. The locked flag on the shared state brackets the
 * conversion. Exceptions are logged with ServicesBindInlined2Message and swallowed, so
 * setTest_items is skipped.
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

internal class ServicesBindInlined2(
  private val state: ObservableState,
  private val model: ServicesViewModel,
) : IJavetAnonymous {
  @V8Function(name = "test")
  fun test(value: V8Value) {
    // Held true while the value is converted and delivered. It is reset after the catch, so a
    // logged Exception still releases it.
    state.locked.set(true)
    try {
      val newValue = when (kotlin.Array<tv.dorromex.state.ListItem>::class) {
        Any::class -> Unit
        Unit::class -> Unit
        else -> {
          // Unlike the Service binding, null or undefined yields null here. That null then passes
          // the nullable cast and goes to setTest_items.
          if (value.isNullOrUndefined) null
          else if (Array<tv.dorromex.state.ListItem>::class.java.superclass == ObservableState::class.java) {
            val instance = Array<tv.dorromex.state.ListItem>::class.java.getDeclaredConstructor(
              V8ValueObject::class.java
            ).newInstance(null) as ObservableState
            instance.bridge(value as V8ValueObject)
            println("Created instance $instance")
            instance
          } else {
            when (kotlin.Array<tv.dorromex.state.ListItem>::class) {  // convert from JS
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
                // Null or undefined again maps to null. Otherwise the object's JSON text is
                // decoded as a nullable ListItem array.
                if (value.isNullOrUndefined) null  else
                json.decodeFromString<Array<tv.dorromex.state.ListItem>?>((value as V8ValueObject).toJsonString())
              }
            }
          }
        }
      } as Array<tv.dorromex.state.ListItem>?
      model.setTest_items(newValue)
    } catch (e: Exception) {
      // The error is logged with ServicesBindInlined2Message, and the model's items stay as they
      // were.
      CoreRuntime.log.error(e, ServicesBindInlined2Message)
    }
    // Releases the lock taken at the start of the method.
    state.locked.set(false)
  }
}
