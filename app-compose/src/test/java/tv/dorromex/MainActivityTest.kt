/*
 * Launches MainActivity under Robolectric, drains the main looper, then reads the Compose
 * semantics tree of the root view and passes only if some text is shown.
 */
package tv.dorromex

import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The launcher activity starts the app and its root composable shows the first screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Gathers this node's Text values first, then its children's, depth-first; a node without text
     * adds nothing.
     */
    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }

    @Test
    fun showsTheFirstScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // The content frame's first child is the Compose host, and its own first child is cast to
        // ViewRootForTest to reach the semantics owner.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val root = content.getChildAt(0) as ViewRootForTest
        val texts = root.semanticsOwner.unmergedRootSemanticsNode.texts()
        assertTrue(texts.toString(), texts.isNotEmpty())
    }
}
