/*
 * Exposes a native cookie request to JavaScript: Javet invokes this callable with script
 * arguments, it checks that the first three are present, and hands them to request_cookies on the
 * shared state object.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime

class RequestCookiesCallable(
    private val state: ExtractorsPlatformNative
) : IJavetDirectCallable.NoThisAndResult<Exception?> {
    @Throws(Exception::class)
    override fun call(vararg values: V8Value?): V8Value {
        // CoreRuntime.runtime must be set before any script calls this, or the !! throws.
        val runtime: V8Runtime = CoreRuntime.runtime!!
        val args = values.toList()
        // Fewer than three arguments make these indexed reads throw before request_cookies runs.
        val first = args[0]
        // A null or undefined argument is rejected with a cast-style NullPointerException.
        if (first == null || first.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        }
        val text: String = first.asString()
            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        val second = args[1]
        if (second == null || second.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        val third = args[2]
        if (third == null || third.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        state.request_cookies(
            text, second, third
        )
        // The script always receives undefined.
        return runtime.createV8ValueUndefined()
    }
}
