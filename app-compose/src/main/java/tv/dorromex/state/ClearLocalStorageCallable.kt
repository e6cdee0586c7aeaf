/*
 * Bridges a JavaScript call into the native state object: it checks that three arguments are
 * present and not null or undefined, converts the first to a Kotlin string, forwards all three to
 * clear_localstorage, then returns JS undefined.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime

class ClearLocalStorageCallable(private val state: ExtractorsPlatformNative) : IJavetDirectCallable.NoThisAndResult<Exception>{
    override fun call(vararg values: V8Value?): V8Value {
        // CoreRuntime.runtime must be set before JS can call this, or the !! throws; it is used
        // only to build the undefined result.
        val runtime = CoreRuntime.runtime!!
        // JS null/undefined arguments are rejected before conversion
        val extractorArg = values[0]
        if (extractorArg == null || extractorArg.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        }
        val extractorName = extractorArg.asString()
            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        // Method and url stay raw V8Value objects and reach clear_localstorage unconverted.
        val method = values[1]
        if (method == null || method.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        val url = values[2]
        if (url == null || url.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        state.clear_localstorage(extractorName, method, url)
        return runtime.createV8ValueUndefined()
    }
}
