/*
 * Lets V8 script code set the update-suggested flag on a NavigationViewModel through the method
 * that Javet binds on this IJavetAnonymous object. Each call to test(value) raises the shared
 * state's locked flag, converts the V8 value to a Boolean, assigns it to
 * showing_is_update_suggested and then lowers the flag. If conversion fails, the error is logged
 * and the property stays as it was.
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

/**
 * The state supplies the locked flag set around each write, and the model receives the decoded
 * Boolean.
 */
class UpdateSuggestedSetter(
  private val state: ObservableState,
  private val model: NavigationViewModel
): IJavetAnonymous {
  /**
   * Script code reaches this method by the name test, and the value argument is what the script
   * passed.
   */
  @V8Function(name = "test")
  fun test(value:V8Value) {
    // Raised before the assignment and lowered after the try/catch, so a failed decode still
    // clears it.
    state.locked.set(true)
    try {
      // A null or undefined value throws before conversion. With Boolean as the target type, the
      // value goes through asBoolean, and the result is cast back from Any before assignment.
      this.model.showing_is_update_suggested = (
        if (Boolean::class == Any::class || Boolean::class == Unit::class) Unit
        else if (value.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
        else if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
          val instance = Boolean::class.javaObjectType.getDeclaredConstructor(
            V8ValueObject::class.java
          ).newInstance(null) as ObservableState
          instance.bridge(value as V8ValueObject)
          println("Created instance $instance")
          instance
        }
        else if (Boolean::class == String::class) value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
        else if (Boolean::class == Boolean::class) value.asBoolean()
        else if (Boolean::class == Int::class) value.asInt()
        else if (Boolean::class == Double::class) value.asDouble()
        else if (Boolean::class == Float::class) (value as V8ValueDouble).value.toFloat()
        else if (Boolean::class == ByteArray::class) (
          (value as? V8ValueString)?.value?.toByteArray()
            ?: (value as? V8ValueArrayBuffer)?.toBytes()
            ?: (value as? V8ValueTypedArray)?.toBytes()
        ) ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
        else if (Boolean::class == V8ValueObject::class) value as V8ValueObject
        else if (Boolean::class == V8Value::class) value
        else if (Boolean::class == AppError::class) {
          val error_object = (value as? V8ValueObject)
          AppError(
            error_object?.getString("message")
              ?: value.toString()
          )
        }
        else {
          if (value.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
          val v8_object = value as V8ValueObject
          // Other types are decoded from the object's JSON form
          val json_string = v8_object.toJsonString()
          json.decodeFromString<Boolean>(json_string)
        }) as Boolean
    }
    catch (e: Exception) {
      // Errors are logged rather than rethrown, so the script call returns normally, and
      // showing_is_update_suggested keeps its previous value.
      CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
    }
    state.locked.set(false)
  }
}
