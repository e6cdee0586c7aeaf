package tv.dorromex.runtime

import com.caoccao.javet.interop.V8Host
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueFunction
import com.caoccao.javet.values.reference.V8ValueObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.dorromex.R

/** The built R.raw.bundle decodes and runs, and its observables answer the store protocol. */
@RunWith(RobolectricTestRunner::class)
class BundleTest {
    @Test
    fun bundleEvaluatesAndConstructsObservablesByKey() {
        val bytes = RuntimeEnvironment.getApplication().resources.openRawResource(R.raw.bundle).use { it.readBytes() }
        V8Host.getV8Instance().createV8Runtime<V8Runtime>().use { rt ->
            // the globals CoreRuntime.initializedRuntime() sets, without natives
            rt.globalObject.set("runtime_observables", rt.createV8ValueObject())
            rt.globalObject.set("runtime_native_observables", rt.createV8ValueObject())
            rt.globalObject.set("runtime_debug", false)
            rt.evaluate("app.js", bytes, true)

            // as CoreRuntime.construct_observable does
            val observables = rt.globalObject.get<V8ValueObject>("runtime_observables")
            val app = observables.get<V8ValueFunction>("AppState").callAsConstructor<V8ValueObject>(*emptyArray<V8Value>())
            assertEquals(false, app.get<V8ValueObject>("\$initialized").invoke<V8Value>("get", *emptyArray<V8Value>()).asBoolean())
            val graph = observables.get<V8ValueFunction>("Graph").callAsConstructor<V8ValueObject>(*emptyArray<V8Value>())
            assertTrue(graph.get<V8ValueObject>("\$application").invoke<V8ValueObject>("get", *emptyArray<V8Value>()).strictEquals(app))

            // without the Global natives the start fails with a message the app shows (and can retry)
            assertEquals("{\"message\":\"fetch is not available\"}",
                rt.getExecutor("JSON.stringify(runtime_observables.AppState().initialized_error)").executeString())

            // a sink gets the current value, then each update
            rt.getExecutor("var seen = []; runtime_observables.SettingsState().\$api.sink(v => seen.push(v));" +
                "runtime_observables.SettingsState().\$api.update(2); JSON.stringify(seen)").executeString().let {
                assertEquals("[0,2]", it)
            }
        }
    }
}
