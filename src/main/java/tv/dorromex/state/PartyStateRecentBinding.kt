/*
 * Handles the V8 function named test by decoding a JavaScript value into a nullable Array<User>
 * and storing it in partyState.recent, with observableState.locked held true meanwhile. The type
 * switch is generic, but only two paths are reachable for this target: null or undefined yields
 * null, and anything else is decoded from the object's JSON text. Any thrown Exception is logged
 * with PartyStateRecentBindingError and leaves recent unchanged.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class PartyStateRecentBinding(
  private val observableState: ObservableState,
  private val partyState: PartyState
): IJavetAnonymous {
  @V8Function(name = "test")
  @Suppress("RedundantExplicitType", "UNCHECKED_CAST")
  fun test(value: V8Value) {
    // Cleared after the try/catch, so the flag resets after a successful assignment and after a
    // logged Exception.
    observableState.locked.set(true)
    try {
      // Generic state decoding, specialised for the nullable Array<User>? target type
      val value: Array<User>? = when (Array<User>::class) {
        Any::class -> Unit as Array<User>?
        Unit::class -> Unit as Array<User>?
        else -> when {
          // The nullable target accepts null, so a null or undefined value clears recent and logs
          // no error.
          value.isNullOrUndefined -> null
          // An array class has Object as its superclass, so this reflective construction branch is
          // not taken.
          Array<User>::class.java.superclass == ObservableState::class.java -> {
            val instance = Array<User>::class.java
              .getDeclaredConstructor(V8ValueObject::class.java)
              .newInstance(null) as ObservableState
            instance.bridge(value as V8ValueObject)
            println("Created instance $instance")
            instance as Array<User>?
          }
          else -> when (Array<User>::class) {
            // None of these classes equals Array<User>::class, so control falls through to the
            // final else.
            String::class -> (value.asString()) as Array<User>?
            Boolean::class -> value.asBoolean() as Array<User>?
            Int::class -> value.asInt() as Array<User>?
            Double::class -> value.asDouble() as Array<User>?
            Float::class -> (value as V8ValueDouble).value.toFloat() as Array<User>?
            ByteArray::class -> when {
              value is V8ValueString && value.value != null -> {
                value.value!!.toByteArray()
              }
              value is V8ValueArrayBuffer -> {
                value.toBytes()
              }
              value is V8ValueTypedArray -> {
                value.toBytes()
              }
              else -> null
            } as Array<User>?
            V8ValueObject::class -> (value as V8ValueObject) as Array<User>?
            V8Value::class -> value as Array<User>?
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Array<User>?
            else -> when (value.isNullOrUndefined) {
              // The value is already known not to be null or undefined here. A primitive fails the
              // V8ValueObject cast and a null JSON string fails the !! assertion, and both end in
              // the catch.
              true -> null
              else -> json.decodeFromString<Array<User>?>((value as V8ValueObject).toJsonString()!!)
            }
          }
        }
      }
      partyState.recent = value
    } catch (error: Exception) {
      CoreRuntime.log.error(error, PartyStateRecentBindingError)
    }
    observableState.locked.set(false)
  }
}
