package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.evaluate

/** The root graph built from the JS core follows its stores both ways. */
@RunWith(RobolectricTestRunner::class)
class GraphTest {
    @After
    fun close() {
        CoreRuntime.runtime?.close()
        CoreRuntime.runtime = null
    }

    @Test
    fun graphSlotsFollowTheJsStores() {
        Application.context = RuntimeEnvironment.getApplication()
        val rt = CoreRuntime.initializedRuntime()
        val bundle = Application.context.resources.openRawResource(R.raw.bundle).use { it.readBytes() }
        rt.evaluate("app.js", bundle, true)

        val graph = Graph()
        val settings = graph.js.get<V8ValueObject>("\$settings").invoke<V8ValueObject>("get", *emptyArray<V8Value>())

        // JS -> Kotlin: an update of the store reaches the bound Kotlin state
        settings.get<V8ValueObject>("\$api").invoke<V8Value>("update", rt.createV8ValueDouble(2.0))
        assertEquals(2.0, graph.settings.api, 0.0)

        // Kotlin -> JS: a local set is pushed to the store
        graph.settings.development = true
        assertEquals(true, settings.get<V8ValueObject>("\$development").invoke<V8Value>("get", *emptyArray<V8Value>()).asBoolean())
        assertEquals(true, graph.settings.development)
    }
}
