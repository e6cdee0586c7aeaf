package tv.dorromex.views.misc

class Color {
    companion object {
        /**
         * Channels are 0–255 integers with full opacity.
         */
        val Online = androidx.compose.ui.graphics.Color(4, 192, 177)
        val Offline = androidx.compose.ui.graphics.Color(128, 128, 128)
    }
}
