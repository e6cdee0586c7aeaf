/*
 * Checks the V8-to-Kotlin helpers the state classes use: plain script evaluation, decode into
 * Kotlin values and serializable objects (null stays null, extra fields are dropped), and the
 * Promise and await bridge from both the Kotlin and the JS side. Each test makes its own V8
 * runtime and closes it through use.
 */
package tv.dorromex.runtime

import android.os.Looper
import com.caoccao.javet.interop.V8Host
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.dorromex.state.Action

/** The V8 <-> Kotlin conversions the state classes rest on. */
@RunWith(RobolectricTestRunner::class)
class UtilTest {
    @Test
    fun plainScriptIsEvaluatedAsText() {
        V8Host.getV8Instance().createV8Runtime<V8Runtime>().use { rt ->
            rt.evaluate("plain.js", "var answer = [1, 2, 3].length * 14;".toByteArray(), false)
            // The script computes 3 times 14, which is 42.
            assertEquals(42, rt.globalObject.getInteger("answer"))
        }
    }

    @Test
    fun decodeGivesKotlinValuesAndSerializableObjects() {
        V8Host.getV8Instance().createV8Runtime<V8Runtime>().use { rt ->
            val value = rt.getExecutor("({title: 'Sign in', url: 'https://service.example', extra: 1})").execute<V8Value>()
            // The extra field is ignored, so the object decodes to an Action with just the title
            // and the URL.
            assertEquals(Action("Sign in", "https://service.example"), value.decode<Action>())
            assertEquals("text", rt.createV8ValueString("text").decode<String>())
            assertEquals(null, rt.createV8ValueNull().decode<String>())
            val error = rt.getExecutor("({message: 'Party is full'})").execute<V8Value>()
            assertEquals("Party is full", error.decode<AppError>()!!.message)
        }
    }

    @Test
    fun promiseSettlesWithTheKotlinResultAndAwaitReadsIt() {
        V8Host.getV8Instance().createV8Runtime<V8Runtime>().use { rt ->
            val promise = rt.Promise { "joined" }
            // UNDISPATCHED runs the coroutine at once, up to its first suspension in await.
            val awaited = MainScope().async(start = CoroutineStart.UNDISPATCHED) { promise.await().asString() }
            // The main looper is idled before and after rt.await(), so the Kotlin result settles
            // the promise and the waiting coroutine resumes before getCompleted.
            shadowOf(Looper.getMainLooper()).idle()
            rt.await()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("joined", awaited.getCompleted())

            // JS sees the same promise
            rt.globalObject.set("pending", rt.Promise { 7 })
            rt.getExecutor("var got = null; pending.then(v => { got = v })").executeVoid()
            shadowOf(Looper.getMainLooper()).idle()
            rt.await()
            // The then callback ran, so JS saw the value the Kotlin block returned.
            assertEquals(7, rt.globalObject.getInteger("got"))
        }
    }
}
