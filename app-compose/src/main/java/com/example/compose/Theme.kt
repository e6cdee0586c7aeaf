/*
 * Maps the md_theme_dark_* values onto their matching Material 3 colour roles in one fixed dark
 * scheme, then wraps a composable tree in it. AppTheme nests two layers: MaterialTheme publishes
 * the scheme, and an inner provider sets the default content colour, so content is called only
 * from the innermost layer.
 */
package com.example.compose

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import tv.dorromex.views.misc.*

private val DarkColors = darkColorScheme(
    primary = md_theme_dark_primary,
    onPrimary = md_theme_dark_onPrimary,
    primaryContainer = md_theme_dark_primaryContainer,
    onPrimaryContainer = md_theme_dark_onPrimaryContainer,
    secondary = md_theme_dark_secondary,
    onSecondary = md_theme_dark_onSecondary,
    secondaryContainer = md_theme_dark_secondaryContainer,
    onSecondaryContainer = md_theme_dark_onSecondaryContainer,
    tertiary = md_theme_dark_tertiary,
    onTertiary = md_theme_dark_onTertiary,
    tertiaryContainer = md_theme_dark_tertiaryContainer,
    onTertiaryContainer = md_theme_dark_onTertiaryContainer,
    error = md_theme_dark_error,
    errorContainer = md_theme_dark_errorContainer,
    onError = md_theme_dark_onError,
    onErrorContainer = md_theme_dark_onErrorContainer,
    background = md_theme_dark_background,
    onBackground = md_theme_dark_onBackground,
    surface = md_theme_dark_surface,
    onSurface = md_theme_dark_onSurface,
    surfaceVariant = md_theme_dark_surfaceVariant,
    onSurfaceVariant = md_theme_dark_onSurfaceVariant,
    outline = md_theme_dark_outline,
    inverseOnSurface = md_theme_dark_inverseOnSurface,
    inverseSurface = md_theme_dark_inverseSurface,
    inversePrimary = md_theme_dark_inversePrimary,
    surfaceTint = md_theme_dark_surfaceTint,
    outlineVariant = md_theme_dark_outlineVariant,
    scrim = md_theme_dark_scrim,
)

/**
 * The app is dark only: the md_theme_dark_* roles of views/misc/Color.kt. The screens draw on no
 * Surface, so text without a colour of its own takes onBackground here (not Compose's black).
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // DarkColors is built once at file level, so each recomposition reuses the same scheme instead
    // of creating a new one.
    MaterialTheme(colorScheme = DarkColors) {
        // This is the same constant as DarkColors.onBackground, so default text and the scheme's
        // onBackground role always match. Because this provider is the innermost one, it wins over
        // any outer LocalContentColor.
        CompositionLocalProvider(LocalContentColor provides md_theme_dark_onBackground, content = content)
    }
}
