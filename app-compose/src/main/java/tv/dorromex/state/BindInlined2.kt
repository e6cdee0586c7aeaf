/*
 * Receives a value from JavaScript, decodes it as a nullable String and stores it in
 * runtime.platform_os while the shared state is locked. The outer when maps null or undefined to
 * null, and the inner when picks its branch by matching String::class. The locked flag is set
 * before decoding and cleared after the try, so a logged failure still unlocks the state.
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
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Javet can bind the annotated test method onto a JS object because this class implements
 * IJavetAnonymous.
 */
class Variable2(
  private val state: ObservableState,
  private val runtime: Runtime
): IJavetAnonymous {
  @V8Function(name = "test")
  fun test(value: V8Value) {
    // The flag stays raised for the whole decode-and-assign step and is cleared after the catch.
    state.locked.set(true)
    try {
      // @formatter:off
      val variable = when {
        String::class == Any::class -> Unit
        String::class == Unit::class -> Unit
        // Unlike the non-null variants, null or undefined input here passes the String? cast, so
        // runtime.platform_os is set to null rather than left unchanged.
        value.isNullOrUndefined -> null
        // State types are built empty and then bridged to the JS object
        String::class.java.superclass == ObservableState::class.java -> {
          val instance = String::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
          instance.bridge(value as V8ValueObject)
          println("Created instance $instance")
          instance
        }
        else -> when (String::class) {
          // There is no !! on this result, so whatever asString returns is passed through to the
          // nullable cast, and a JS string "abc" arrives as "abc".
          String::class -> value.asString()
          Boolean::class -> value.asBoolean() as Boolean
          Int::class -> value.asInt() as Int
          Double::class -> value.asDouble() as Double
          Float::class -> (value as V8ValueDouble).value.toFloat() as Float
          ByteArray::class -> {
            (value as? V8ValueString)?.value?.toByteArray()
              ?: (value as? V8ValueArrayBuffer)?.toBytes()
              ?: (value as? V8ValueTypedArray)?.toBytes()
          }
          V8ValueObject::class -> value as V8ValueObject
          V8Value::class -> value
          AppError::class -> {
            val message =
              (value as? V8ValueObject)?.getString("message")
                ?: value.toString()
            AppError(message)
          }
          else ->
            if(!value.isNullOrUndefined) {
              val jsonString = (value as V8ValueObject).toJsonString()
              // The nullable serializer lets a JSON null decode to null instead of failing.
              json.decodeFromString(String.serializer().nullable, jsonString)
            } else null
        }
      } as String?
      runtime.platform_os = variable
    } catch (e: Exception) {
      // A failed cast or decode is logged with the target type, and the previous value is kept.
      CoreRuntime.log.error(e) { "Unable to decode state value ${String::class}" }
    }
    state.locked.set(false)
  }
}
