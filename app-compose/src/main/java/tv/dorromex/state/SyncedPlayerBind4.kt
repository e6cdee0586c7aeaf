/*
 * Takes a value passed in from JavaScript through the function exposed as test, decodes it as a
 * Double and stores it as the player's percentage. The locked flag of the state is set before
 * decoding and cleared after it, so it brackets the write to the player. If decoding fails, the
 * error is logged and the percentage is left unchanged.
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

class SyncedPlayerBind4(private val state: ObservableState, private val player: SyncedPlayer) : IJavetAnonymous {
    @Suppress("UNUSED", "unused", "UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS") @V8Function(name = "test")
fun test(value: com.caoccao.javet.values.V8Value) {
    state.locked.set(true)
    try {
      // Generic state decoding, specialised for kotlin.Double
      val decoded: Double = when (Double::class) {
        Any::class -> Unit as Double
        Unit::class -> Unit as Double
        else -> {
          // A JavaScript null or undefined is rejected here, before any conversion, with a
          // NullPointerException that the catch below logs.
          if (value.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
          }
          // java.lang.Double extends Number, not ObservableState, so the reflective construction
          // is skipped and the inner when runs.
          if (Double::class.javaObjectType.superclass == ObservableState::class.java) {
            val instance = Double::class.javaObjectType
              .getDeclaredConstructor(V8ValueObject::class.java)
              .newInstance(null) as ObservableState
            instance.bridge(value as V8ValueObject)
            println("Created instance $instance")
            instance as Double
          } else when (Double::class) {
            String::class -> value.asString() as Double
            Boolean::class -> value.asBoolean() as Double
            Int::class -> value.asInt() as Double
            // This is the branch that matches for Double, so a JavaScript number 0.75 is stored as
            // 0.75.
            Double::class -> value.asDouble()
            Float::class -> ((value as V8ValueDouble).value.toFloat()) as Double
            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
              ?: (value as? V8ValueArrayBuffer)?.toBytes()
              ?: (value as? V8ValueTypedArray)?.toBytes()) as Double
            V8ValueObject::class -> (value as V8ValueObject) as Double
            V8Value::class -> value as Double
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Double
            else -> {
              if (value.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
              }
              val jsonString = (value as V8ValueObject).toJsonString()
              json.decodeFromString(Double.serializer(), jsonString!!)
            }
          }
        }
      }
      // This line is reached only when decoding succeeds, and the value is written without any
      // range check.
      player.percentage = decoded
    } catch(e: Exception) {
      CoreRuntime.log.error(e) { "Unable to decode state value ${kotlin.Double::class}" }
    }
    // This runs after the catch, so the lock is released both on success and after a logged
    // Exception.
    state.locked.set(false)
  }
}
