package tv.dorromex

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.dorromex.runtime.CoreRuntime

/** The app starts its JS core: the bundle runs with the natives registered and the graph binds. */
@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {
    @After
    fun close() {
        CoreRuntime.runtime?.close()
        CoreRuntime.runtime = null
    }

    @Test
    fun runtimeStartsAndTheGraphFollowsIt() {
        CoreRuntime.initialize()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(CoreRuntime.error)
        // the graph made in Application.onCreate was bound when the bundle ran
        Application.settings.api = 1.0
        assertEquals(1.0, Application.settings.api, 0.0)
        var ran = false
        CoreRuntime.initialized { ran = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, ran)
    }
}
