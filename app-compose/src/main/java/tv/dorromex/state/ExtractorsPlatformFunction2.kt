/*
 * Hands the V8Value from epn.video_codecs() straight back to JavaScript, replacing a Kotlin null
 * with a V8 null; any arguments passed in are ignored.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime

// JS binding for ExtractorsPlatformNative.video_codecs()
class ExtractorsPlatformFunction2(private val epn: ExtractorsPlatformNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg values: V8Value?): V8Value {
        val runtime = CoreRuntime.runtime!!
        values.toList()
        return epn.video_codecs() ?: runtime.createV8ValueNull()
    }
}
