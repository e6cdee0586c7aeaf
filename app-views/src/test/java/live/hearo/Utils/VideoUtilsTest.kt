/*
 * Checks how VideoUtils chooses a quality among parsed mp4 entries and how it maps player error
 * codes to string resources. HearoApp's static context is set to the Robolectric application
 * before each test so string lookups work.
 */
package live.hearo.Utils

import live.hearo.App.HearoApp
import live.hearo.Model.tv.ExtractorData
import live.hearo.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The quality picker and the player's error texts. */
@RunWith(RobolectricTestRunner::class)
class VideoUtilsTest {

    @Before
    fun setUp() {
        val field = HearoApp::class.java.getDeclaredField("sAppContext")
        field.isAccessible = true
        field.set(null, RuntimeEnvironment.getApplication())
    }

    @Test
    fun qualityIsExactElseTheFirstBelowElseTheFirst() {
        // Heights are 1080, 480 and 360. A request for 480 matches exactly. A request for 720
        // takes the first lower entry in list order, which is 480, not 360. A request for 240
        // finds nothing at or below it and falls back to the first entry, 1080.
        val mp4s = JSON.parse("{\"mp4s\":[{\"url\":\"a\",\"height\":1080},{\"url\":\"b\",\"height\":480},{\"url\":\"c\",\"height\":360}]}",
            ExtractorData::class.java).mp4s
        assertEquals("b", VideoUtils.getBestMp4Video(mp4s, 480)?.url)
        assertEquals("b", VideoUtils.getBestMp4Video(mp4s, 720)?.url)
        assertEquals("a", VideoUtils.getBestMp4Video(mp4s, 240)?.url)
        assertEquals(null, VideoUtils.getBestMp4Video(emptyList(), 720))
    }

    @Test
    fun playerErrorsMapToTheirTexts() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(context.getString(R.string.no_internet_connection), VideoUtils.getPlayerError(3002))
        assertEquals(context.getString(R.string.drm_issue), VideoUtils.getPlayerError(6004))
        // A code with no mapping gets the generic error text.
        assertEquals(context.getString(R.string.some_error_occured), VideoUtils.getPlayerError(9999))
    }
}
