/*
 * Lets script code open a WebSocket by reading the first argument as a URL, passing it to the
 * shared WebSocketNative's connect, and returning undefined.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime

class WebSocketConnectCallable(private val state: WebSocketNative) :
    IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value?): V8Value {
        // Fails with NullPointerException if CoreRuntime.runtime is not yet set.
        val runtime = CoreRuntime.runtime!!
        val urlValue = values.toList()[0]
        // A JavaScript null or undefined URL is rejected here, so connect never runs.
        if (urlValue == null || urlValue.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        }
        val url = urlValue.asString() as String

        state.connect(url)

        return runtime.createV8ValueUndefined()
    }
}
