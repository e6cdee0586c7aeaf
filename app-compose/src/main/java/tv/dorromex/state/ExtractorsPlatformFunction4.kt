/*
 * Lets scripts pass a task name and a value to the shared native state's tracking method, after
 * checking both are present, and returns undefined.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime

class ExtractorsPlatformFunction4(val state: ExtractorsPlatformNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        // The shared runtime must be set before any call.
        val rt = CoreRuntime.runtime!!
        val values = v8Values.toList()
        val first = values[0]
        // Null or undefined arguments throw a NullPointerException worded like a failed Kotlin
        // cast.
        if (first == null || first.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        }
        val taskName = first.asString()
            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        val action = values[1]
        if (action == null || action.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        state.tracking(taskName, action)
        return rt.createV8ValueUndefined()
    }
}
