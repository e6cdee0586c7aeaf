/*
 * Bridges a JavaScript call into the Kotlin model: Javet calls test with a V8 value, which is
 * decoded to a Boolean and written to the model's camera field. The shared ObservableState's
 * locked flag is raised before decoding and lowered afterwards, so the write happens while the
 * state is locked. Decoding is checked against the fixed target class Boolean, so for a non-null
 * value the asBoolean branch gives the result. A failure is logged with CameraDecodeErrorMessage
 * and leaves the model's camera value as it was.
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
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Receives the camera flag from JavaScript, decodes it and stores it on the model while the state is locked.
public class CameraStateSetter(
  private val `state`: ObservableState,
  private val `model`: PartyHeaderViewModel,
) : IJavetAnonymous {
  /**
   * Javet exposes this method to JavaScript under the name test once the object is bound.
   */
  @V8Function(name = "test")
  public fun test(value: V8Value) {
    // Set before decoding and reset after the try, whether the write succeeded or a caught
    // exception was logged.
    this.state.locked.set(true)
    try {
      val decoded = when (Boolean::class) {
        Any::class -> Unit

        Unit::class -> Unit

        else -> if (value.isNullOrUndefined)
          // A null or undefined argument stops here, and the catch below logs it, so camera keeps
          // its previous value.
          throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
        else if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
          val result = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
            .newInstance(null) as ObservableState
          result.bridge(value as V8ValueObject)
          println("Created instance " + result)
          result
        } else
          when {

            Boolean::class == String::class ->
            
              value.asString()
               ?:
              throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")

            // Because the target is Boolean, this is the branch a non-null value reaches, and
            // Javet's asBoolean gives the flag.
            Boolean::class == Boolean::class -> value.asBoolean()

            Boolean::class == Int::class -> value.asInt()

            Boolean::class == Double::class -> value.asDouble()

            Boolean::class == Float::class -> (value as V8ValueDouble).value.toFloat()

            Boolean::class == ByteArray::class ->
              (((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?: (value as? V8ValueArrayBuffer)?.toBytes())
                ?: (value as? V8ValueTypedArray)?.toBytes())
                 ?:
              throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")

            Boolean::class == V8ValueObject::class -> value as V8ValueObject

            Boolean::class == V8Value::class -> value

            Boolean::class == AppError::class ->
              AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())

            else -> if (value.isNullOrUndefined)
              throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            else json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
          }
      }
      // Narrows the Any result of the when expression, which for this target is the Boolean from
      // asBoolean.
      val boolean = decoded as Boolean
      this.model.camera = boolean
    } catch (e: Exception) {
      // Catches any Exception from decoding or from the model write, so control still reaches the
      // unlock line.
      CoreRuntime.log.error(e, CameraDecodeErrorMessage)
    }
    this.state.locked.set(false)
  }
}
