/*
 * Wraps the bundled font resource R.font.kanit in a one-font Compose FontFamily.
 */
package tv.dorromex.views.misc

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import tv.dorromex.R

val Kanit = FontFamily(Font(R.font.kanit))
