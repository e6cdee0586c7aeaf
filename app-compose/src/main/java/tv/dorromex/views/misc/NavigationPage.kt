package tv.dorromex.views.misc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Empty slots. A page with no start or end content still gets a lambda.
 */
val navigationPageStartSlot: @Composable RowScope.() -> Unit = {}
val navigationPageEndSlot: @Composable RowScope.() -> Unit = {}
