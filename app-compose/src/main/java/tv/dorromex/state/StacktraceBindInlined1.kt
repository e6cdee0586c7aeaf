/*
 * Exposes a JavaScript-callable function named test that turns a V8 value into an
 * Array<StackFrame> and stores it in stacktrace.frames. Each call sets state.locked, converts the
 * value, assigns it, then clears the lock. The conversion is a generic template fixed to one
 * target class, so only its null path and its JSON decode can run. Any Exception along the way is
 * logged through CoreRuntime.log with StacktraceBindInlined1Message and is not thrown back to the
 * script.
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
 * Holds the shared state whose lock it toggles and the Stacktrace whose frames it replaces, both
 * fixed at construction.
 */
class StacktraceBindInlined1(
  private val state: ObservableState,
  private val stacktrace: Stacktrace,
) : IJavetAnonymous {
  @Suppress("unused")
  @V8Function(name = "test")
  fun test(value: V8Value) {
    state.locked.set(true)
    try {
      // The branch is chosen from the fixed class Array<StackFrame>, not from the runtime value.
      // That class matches neither Unit nor Any nor any listed class, and a Java array's
      // superclass is Object, so every non-null value reaches the JSON decode.
      val v: Array<StackFrame> =
        when (Array<StackFrame>::class) {
          Unit::class -> {
            Unit
          }

          Any::class -> {
            Unit
          }

          else ->
            // A null or undefined value fails the non-null cast below
            if (value.isNullOrUndefined()) {
              null
            } else if (Array<StackFrame>::class.java.superclass == ObservableState::class.java) {
              (Array<StackFrame>::class
                .java
                .getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState)
                .apply { bridge(value as V8ValueObject) }
                .also { println("Created instance $it") }
            } else {
              when (Array<StackFrame>::class) {
                String::class -> {
                  value.asString()
                }

                Boolean::class -> {
                  value.asBoolean()
                }

                Int::class -> {
                  value.asInt()
                }

                Double::class -> {
                  value.asDouble()
                }

                Float::class -> {
                  (value as V8ValueDouble).value.toFloat()
                }

                ByteArray::class -> {
                  (value as? V8ValueString)?.value?.toByteArray()
                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                    ?: (value as? V8ValueTypedArray)?.toBytes()
                }

                V8ValueObject::class -> {
                  value as V8ValueObject
                }

                V8Value::class -> {
                  value
                }

                AppError::class -> {
                  val message = (value as? V8ValueObject)?.getString("message") ?: value.toString()
                  AppError(message)
                }

                else -> {
                  if (value.isNullOrUndefined()) {
                    null
                  } else {
                    // Turns the V8 object into JSON text and decodes it with the shared json
                    // instance. A primitive value fails the cast, and JSON that does not fit an
                    // array of StackFrame fails decoding; both end in the catch.
                    json.decodeFromString<Array<StackFrame>>((value as V8ValueObject).toJsonString())
                  }
                }
              }
            }
        } as Array<StackFrame>
      stacktrace.frames = v
    } catch (e: Exception) {
      // The failure is logged and swallowed, and the assignment to frames is skipped.
      CoreRuntime.log.error(e, StacktraceBindInlined1Message)
    }
    // Runs after both a successful assignment and a caught failure, so a logged error still clears
    // the lock.
    state.locked.set(false)
  }
}
