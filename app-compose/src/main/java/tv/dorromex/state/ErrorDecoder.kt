/*
 * Takes a value handed in from JavaScript through the V8 function "test" and stores it as the
 * current error in HistoryState. A null or undefined value clears the error, and any other value
 * becomes an AppError. The observable lock is set while the decode and store run. A decode failure
 * is logged, and the previous error is left in place.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

@Suppress("UNUSED")
class ErrorDecoder(
    private val observable: ObservableState,
    private val history: HistoryState
) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observable.locked.set(true)

        try {
            val result = decodeError(value)
            // The assignment is reached only when decoding succeeds.
            history.error = result
        } catch (exception: Exception) {
            CoreRuntime.log.error(exception) { "Unable to decode state value ${AppError::class}" }
        }

        observable.locked.set(false)
    }

    private fun decodeError(value: V8Value): AppError? {
        // A null or undefined value clears the error
        if (value.isNullOrUndefined) {
            return null
        }
        val objectValue = (value as? V8ValueObject)
        val message = objectValue?.getString("message")
        // An object such as {message: "timeout"} gives AppError("timeout"). When the value is not
        // a V8ValueObject, its toString() text is used instead.
        return AppError(message ?: value.toString())
    }
}
