package tv.dorromex.views.misc

/**
 * The lowercase names the views import, for the colours of Color.kt (a file of their own: the JVM
 * getters of background and Background would clash in one file).
 */
val background = Background
val backgroundAlt = BackgroundAlt
val backgroundLight = BackgroundLight
val panel = Panel
val panelLighter = PanelLighter
val panelLighterExtra = PanelLighterExtra
val buttonBackground = ButtonBackground
val primary = Primary
val secondary = Secondary
val placeholder = Placeholder
val black = Black
val white = White
val green = Green
val red = Red
val accent = Accent
val purple = Purple
val magenta = Magenta
val gray = Gray
val teal = Teal
val gold = Gold
val blue = Blue
val disabled = Disabled
/** Text on the update dialog: white on its dark surface. */
val highContrast = White
