/*
 * Turns a JavaScript call into a native string lookup: it checks the first argument, converts it
 * to a Kotlin string, passes it to epn, and wraps the answer through the shared
 * CoreRuntime.runtime, which must already be set.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime

// JS binding for ExtractorsPlatformNative.system_property(name): string | null
class ExtractorsPlatformFunction13(private val epn: ExtractorsPlatformNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value?): V8Value {
        val runtime = CoreRuntime.runtime!!
        // A call with no arguments fails here at index 0; any arguments after the first are
        // ignored.
        val value = values.toList()[0]
        if (value == null || value.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        }
        val param = value.asString()
            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        val ret = epn.system_property(param) ?: return runtime.createV8ValueNull()
        return runtime.createV8ValueString(ret)
    }
}
