/*
 * Uses reflection to check that every field of each nested class of R resolves to a resource entry
 * of the same name. It then loads one resource of each of several kinds: a string, a plural,
 * vector drawables, a raw file and the font.
 */
package tv.dorromex

import android.graphics.drawable.VectorDrawable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.core.content.res.ResourcesCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The resource table holds every id of the given tv.dorromex.R under its own name, and they load. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun everyPinnedIdResolvesToItsName() {
        val resources = context.resources
        for (type in R::class.java.declaredClasses) for (field in type.declaredFields) {
            // Style names are dotted but their R fields use underscores, so the field name is
            // mapped back before comparing.
            val name = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
            // getInt(null) reads the static id, and the message names the failing type/name.
            assertEquals("${type.simpleName}/$name", resources.getResourceEntryName(field.getInt(null)), name)
        }
        assertEquals("Hearo", context.getString(R.string.app_name))
        assertEquals("Updated 3 days ago", resources.getQuantityString(R.plurals.updated_days_ago, 3, 3))
        assertTrue(context.getDrawable(R.drawable.goback_10_seconds) is VectorDrawable)
        assertEquals(24f, ImageVector.vectorResource(null, resources, R.drawable.crown).viewportWidth)
        assertTrue(resources.openRawResource(R.raw.enter).use { it.readBytes().size } > 44)
        assertNotNull(ResourcesCompat.getFont(context, R.font.kanit))
    }
}
