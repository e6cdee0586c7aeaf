/*
 * Checks that a JS object registered through runtime_native_observables gets a Kotlin peer:
 * LocalStorage's setItem, getItem and removeItem work from script, and the object's self id finds
 * a LocalStorageNative in CoreRuntime.natives. The runtime is closed and cleared after each test.
 */
package tv.dorromex.runtime

import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.dorromex.Application
import tv.dorromex.state.LocalStorageNative

/** A JS object registered through runtime_native_observables gets its Kotlin peer and its natives. */
@RunWith(RobolectricTestRunner::class)
class CoreRuntimeTest {
    /**
     * Closes the runtime and clears the static field so the next test starts from nothing.
     */
    @After
    fun close() {
        CoreRuntime.runtime?.close()
        CoreRuntime.runtime = null
    }

    @Test
    fun registeredNativeObservableRoundTrips() {
        // The context is set before the runtime is built, since the storage peer needs it.
        Application.context = RuntimeEnvironment.getApplication()
        val rt = CoreRuntime.initializedRuntime()
        rt.evaluate("test.js", """
            var storage = { native: {} };
            var registered = runtime_native_observables.LocalStorage(storage);
            storage.native.setItem("party", "abc");
            var read = storage.native.getItem("party");
            storage.native.removeItem("party");
            var removed = storage.native.getItem("party");
        """.trimIndent().toByteArray(), false)

        assertEquals(true, rt.globalObject.getBoolean("registered"))
        assertEquals("abc", rt.globalObject.getString("read"))
        assertEquals(true, rt.globalObject.get<com.caoccao.javet.values.V8Value>("removed").isNull)
        // the JS object keeps the id under which its peer is stored
        val self = rt.globalObject.get<V8ValueObject>("storage").get<V8ValueInteger>("self").value
        // self is the key under which the peer sits in CoreRuntime.natives; the lookup must find a
        // LocalStorageNative.
        assertSame(LocalStorageNative::class.java, CoreRuntime.natives[self]!!::class.java)
    }
}
