/*
 * Bridges a JS promise to a suspended Kotlin coroutine. JS calls resolve or reject on this object,
 * which resumes the stored continuation with a value or an exception. Only one of them may be
 * called, and only once, because resuming a continuation twice throws IllegalStateException.
 */
package tv.dorromex.runtime

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.values.V8Value
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class Callback(var continuation: Continuation<V8Value>)
{
    // Called when our asynchronous function completes.
    @V8Function
    fun resolve(value: V8Value)
    {
        // A clone is resumed, so the value stays usable after the callback's argument is released.
        continuation.resume(value.toClone())
    }

    @V8Function
    fun reject(value: V8Value)
    {
        // Only the rejection's string form is kept.
        continuation.resumeWithException(Exception(value.toString()))
    }
}
