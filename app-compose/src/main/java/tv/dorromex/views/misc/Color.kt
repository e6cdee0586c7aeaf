/*
 * Holds the app's fixed colors: a custom dark palette of backgrounds, panels, text and accent
 * hues, plus Material light and dark scheme values. Most light scheme entries are literal ARGB
 * hex. Many dark scheme entries point back at the custom palette, some through other scheme
 * entries. The Color class at the end only groups online and offline status colors in its
 * companion.
 */
package tv.dorromex.views.misc

import androidx.compose.ui.graphics.Color

/**
 * Components run from 0 to 255 and alpha defaults to fully opaque; Browse uses this value as the
 * WebView background.
 */
val Background = Color(26, 29, 29)
val BackgroundAlt = Color(23, 26, 26)
val BackgroundLight = Color(41, 42, 42)
/**
 * Same RGB as BackgroundLight but a separate value, so changing one leaves the other as it is.
 */
val Panel = Color(41, 42, 42)
val PanelLighter = Color(46, 53, 53)
val PanelLighterExtra = Color(60, 62, 66)
/**
 * Alpha 200 of 255 makes this about 78 percent opaque.
 */
val ButtonBackground = Color(60, 62, 66, 200)

val Primary = Color(255, 255, 255)
val Secondary = Color(179, 179, 179)
val Placeholder = Color(138, 141, 143)

val Black = Color(0, 0, 0)
val White = Color(255, 255, 255)

val Green = Color(64, 211, 100)
val Red = Color(255, 69, 58)
val Accent = Color(153, 84, 255)
val Yellow = Color(200, 193, 7)
val Purple = Color(147, 82, 245)
val Magenta = Color(210, 52, 232)
val Gray = Color(137, 137, 142)
val Teal = Color(13, 202, 215)
val Gold = Color(255, 193, 7)
val Blue = Color(33, 150, 243)

val Disabled = Color(95, 97, 100)

/**
 * The Long form is 0xAARRGGBB, so the leading FF means fully opaque.
 */
val md_theme_light_primary = Color(0xFF6750a4)
val md_theme_light_onPrimary = Color(0xFFffffff)
val md_theme_light_primaryContainer = Color(0xFFffffff)
val md_theme_light_onPrimaryContainer = Color(0xFF21005d)
val md_theme_light_secondary = Color(0xFF625b71)
val md_theme_light_onSecondary = Color(0xFFffffff)
val md_theme_light_secondaryContainer = Color(0xFFe8def8)
val md_theme_light_onSecondaryContainer = Color(0xFF1d192b)
val md_theme_light_tertiary = Color(0xFF7d5260)
val md_theme_light_onTertiary = Color(0xFFffffff)
val md_theme_light_tertiaryContainer = Color(0xFFffd8e4)
val md_theme_light_onTertiaryContainer = Color(0xFF31111d)
val md_theme_light_error = Color(0xFFb3261e)
val md_theme_light_onError = Color(0xFFffffff)
val md_theme_light_errorContainer = Color(0xFFf9dedc)
val md_theme_light_onErrorContainer = Color(0xFF410e0b)
val md_theme_light_outline = Color(0xFF79747e)
val md_theme_light_background = Color(0xFFfffbfe)
val md_theme_light_onBackground = Color(0xFF1c1b1f)
/**
 * Surface colors alias the background pair, so both always change together.
 */
val md_theme_light_surface = md_theme_light_background
val md_theme_light_onSurface = md_theme_light_onBackground
val md_theme_light_surfaceVariant = Color(0xFFe7e0ec)
val md_theme_light_onSurfaceVariant = Color(0xFF49454f)
val md_theme_light_inverseSurface = Color(0xFF313033)
val md_theme_light_inverseOnSurface = Color(0xFFf4eff4)
val md_theme_light_inversePrimary = Color(0xFFd0bcff)
val md_theme_light_shadow = Color(0xFF000000)
val md_theme_light_surfaceTint = Color(0xFF6750a4)
val md_theme_light_outlineVariant = Color(0xFFcac4d0)
val md_theme_light_scrim = Color(0xFF000000)

/**
 * Dark primary is a panel tone, and onPrimary is the Accent purple.
 */
val md_theme_dark_primary = PanelLighter
val md_theme_dark_onPrimary = Accent
val md_theme_dark_primaryContainer = Color(0xFF4f378b)
val md_theme_dark_onPrimaryContainer = Background
val md_theme_dark_secondary = Color(0xFF000000)
val md_theme_dark_onSecondary = Color(0xFF332d41)
val md_theme_dark_secondaryContainer = Color(0xFF4a4458)
val md_theme_dark_onSecondaryContainer = md_theme_dark_onPrimaryContainer
val md_theme_dark_tertiary = Color(0xFFefb8c8)
val md_theme_dark_onTertiary = Color(0xFF492532)
val md_theme_dark_tertiaryContainer = Color(0xFF633b48)
val md_theme_dark_onTertiaryContainer = Color(0xFFffd8e4)
val md_theme_dark_error = Color(0xFFf2b8b5)
val md_theme_dark_onError = Color(0xFF601410)
val md_theme_dark_errorContainer = Color(0xFF8c1d18)
val md_theme_dark_onErrorContainer = Color(0xFFf9dedc)
val md_theme_dark_outline = PanelLighterExtra
/**
 * Resolves through onSecondaryContainer and onPrimaryContainer to Background, RGB 26, 29, 29.
 */
val md_theme_dark_background = md_theme_dark_onSecondaryContainer
val md_theme_dark_onBackground = Primary
val md_theme_dark_surface = md_theme_dark_background
val md_theme_dark_onSurface = md_theme_dark_onBackground
val md_theme_dark_surfaceVariant = Panel
val md_theme_dark_onSurfaceVariant = Secondary
val md_theme_dark_inverseSurface = md_theme_dark_onSurface
val md_theme_dark_inverseOnSurface = Color(0xFF313033)
val md_theme_dark_inversePrimary = md_theme_dark_onPrimary
val md_theme_dark_shadow = Color(0xFF000000)
val md_theme_dark_surfaceTint = Color(0xFFd0bcff)
val md_theme_dark_outlineVariant = Color(0xFF45414b)
val md_theme_dark_scrim = Color(0xFF000000)

class Color {
    companion object {
        /**
         * The fully qualified name makes these Compose Color values rather than instances of this
         * class.
         */
        val Online = androidx.compose.ui.graphics.Color(4, 192, 177)
        val Offline = androidx.compose.ui.graphics.Color(128, 128, 128)
    }
}
