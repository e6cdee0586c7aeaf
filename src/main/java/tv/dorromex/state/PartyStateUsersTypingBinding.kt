/*
 * Handles the V8 function named test by decoding a JavaScript value into a non-null Array<String>
 * and storing it in partyState.users_typing, with observableState.locked held true meanwhile. For
 * this target the generic type switch stores only an object whose JSON text decodes as
 * Array<String>, and every other input throws. Thrown Exceptions are caught and logged with
 * PartyStateUsersTypingBindingError, and users_typing keeps its previous value.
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

class PartyStateUsersTypingBinding(
  private val observableState: ObservableState,
  private val partyState: PartyState
): IJavetAnonymous {
  @V8Function(name = "test")
  @Suppress("RedundantExplicitType", "UNCHECKED_CAST")
  fun test(value: V8Value) {
    // Reset to false after the try/catch, once the assignment succeeds or an Exception has been
    // logged.
    observableState.locked.set(true)
    try {
      // Generic state decoding, specialised for the non-null Array<String> target type
      val value: Array<String> = when (Array<String>::class) {
        Any::class -> Unit as Array<String>
        Unit::class -> Unit as Array<String>
        else -> when {
          // Casting null to the non-null Array<String> throws. A null or undefined value is
          // therefore logged as an error and does not clear users_typing, unlike the nullable
          // recent binding.
          value.isNullOrUndefined -> null as Array<String>
          // Array classes extend Object directly, so this reflective branch is skipped.
          Array<String>::class.java.superclass == ObservableState::class.java -> {
            val instance = Array<String>::class.java
              .getDeclaredConstructor(V8ValueObject::class.java)
              .newInstance(null) as ObservableState
            instance.bridge(value as V8ValueObject)
            println("Created instance $instance")
            instance as Array<String>
          }
          else -> when (Array<String>::class) {
            // No class in this switch equals Array<String>::class, so control always reaches the
            // final else.
            String::class -> value.asString() as Array<String>
            Boolean::class -> value.asBoolean() as Array<String>
            Int::class -> value.asInt() as Array<String>
            Double::class -> value.asDouble() as Array<String>
            Float::class -> (value as V8ValueDouble).value.toFloat() as Array<String>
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
            } as Array<String>
            V8ValueObject::class -> (value as V8ValueObject) as Array<String>
            V8Value::class -> value as Array<String>
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Array<String>
            else -> when (value.isNullOrUndefined) {
              // Null and undefined were rejected above, so this branch is not reached. In the
              // decode below, a primitive fails the V8ValueObject cast and a null JSON string
              // fails the !! assertion.
              true -> null as Array<String>
              else -> json.decodeFromString<Array<String>>((value as V8ValueObject).toJsonString()!!)
            }
          }
        }
      }
      partyState.users_typing = value
    } catch (error: Exception) {
      CoreRuntime.log.error(error, PartyStateUsersTypingBindingError)
    }
    observableState.locked.set(false)
  }
}
