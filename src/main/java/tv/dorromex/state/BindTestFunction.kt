/*
 * Gives JavaScript a test function that decodes a JS value as a Boolean and hands it to
 * AppState.setPicture_in_picture. The shared ObservableState's locked flag is raised for the
 * decode and set, then cleared after the try, including when an exception was caught. Any decode
 * or setter failure is logged with AppStateBindDecodeError1 instead of reaching JavaScript.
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
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class BindTestFunction(
  private val observableState: ObservableState,
  private val appState: AppState
): IJavetAnonymous {
  @V8Function(name = "test")
  fun test(value: V8Value) {
    observableState.locked.set(true)
    try {
      // Decode the JS value according to the bound property's type
      val valueClass: KClass<*> = Boolean::class
      // valueClass is Boolean, so this first branch is skipped.
      val decoded: Any? = if (valueClass == Any::class || valueClass == Unit::class) {
        Unit as Boolean
      } else if (value.isNullOrUndefined()) {
        null
      } else {
        when {
          // java.lang.Boolean extends Object, not ObservableState, so decoding falls through to
          // the when on valueClass, where the Boolean branch calls asBoolean.
          Boolean::class.javaObjectType.superclass == ObservableState::class.java -> Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null).also {
            it as ObservableState
            it.bridge(value as V8ValueObject)
            println("Created instance $it")
          }
          else -> when (valueClass) {
            String::class -> value.asString()
            Boolean::class -> value.asBoolean()
            Int::class -> value.asInt()
            Double::class -> value.asDouble()
            Float::class -> (value as V8ValueDouble).value.toFloat()
            ByteArray::class -> run {
              // Bytes come from a JS string, then an ArrayBuffer, then a typed array; any other
              // value gives null.
              val bytes: ByteArray? = (value as? V8ValueString)?.value?.toByteArray()
                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                ?: (value as? V8ValueTypedArray)?.toBytes()
              bytes
            }
            V8ValueObject::class -> value as V8ValueObject
            V8Value::class -> value as V8Value
            AppError::class -> AppError(when (value) {
              is V8ValueObject -> {
                // An AppError takes the object's message property when present, else the value's
                // string form.
                val message = value.getString("message")
                if (message != null) {
                  message
                } else {
                  value.toString()
                }
              }
              else -> value.toString()
            })
            else -> {
              when {
                // For other types an object is turned into its JSON text and decoded with the
                // shared json instance.
                value.isNullOrUndefined() -> null
                else -> json.decodeFromString<Boolean>((value as V8ValueObject).toJsonString()!!)
              }
            }
          }
        }
      }
      appState.setPicture_in_picture(decoded as Boolean)
    } catch (e: Exception) {
      CoreRuntime.log.error(e, AppStateBindDecodeError1)
    }
    observableState.locked.set(false)
  }

}
