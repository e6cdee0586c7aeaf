package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass

class PlayerControlsViewModel : ObservableState() {
  fun playlist_action(): V8Value {
    // js must be a V8ValueObject; the call runs the JS method "playlist_action" and returns its
    // raw result.
    val member: V8Value = (js as V8ValueObject).invoke("playlist_action")
    // Converts the JS result into the declared return type.
    val type: KClass<*> = V8Value::class
    if (type == Any::class || type == Unit::class) {
      return Unit as V8Value
    }
    // A null or undefined JS result throws before any conversion, so the branches below never see
    // one.
    if (member.isNullOrUndefined) {
      throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
    }
    if (V8Value::class.java.superclass == ObservableState::class.java) {
      val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
        .newInstance(*arrayOf<Any?>(null)) as ObservableState
      state.bridge(member as V8ValueObject)
      println("Created instance $state")
      return state as V8Value
    }
    // type is V8Value::class here, so the V8Value branch returns the JS value unchanged.
    return when (type) {
      String::class -> member.asString() as V8Value
      Boolean::class -> member.asBoolean() as V8Value
      Int::class -> member.asInt() as V8Value
      Double::class -> member.asDouble() as V8Value
      Float::class -> (member as V8ValueDouble).value.toDouble().toFloat() as V8Value
      ByteArray::class -> {
        // Strings become UTF-8 bytes; buffers and typed arrays give their raw bytes; anything else
        // throws.
        val bytes = (member as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
          ?: (member as? V8ValueArrayBuffer)?.toBytes()
          ?: (member as? V8ValueTypedArray)?.toBytes()
        (bytes ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")) as V8Value
      }
      V8ValueObject::class -> member as V8ValueObject
      V8Value::class -> member
      // Prefers the JS object's "message" property, falling back to toString().
      AppError::class -> AppError((member as? V8ValueObject)?.getString("message") ?: member.toString()) as V8Value
      else -> {
        if (member.isNullOrUndefined) {
          throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        val text = (member as V8ValueObject).toJsonString()!!
        json.decodeFromString<V8Value>(text)
      }
    }
  }
}
