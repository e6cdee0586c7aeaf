/*
 * Listens for transform gestures on a pointer input scope and switches the player's native zoom
 * flag on or off, firing a haptic pulse on each switch.
 */
package tv.dorromex.views

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import tv.dorromex.Application
import tv.dorromex.state.Haptics

// Pinch gestures toggle the player's zoom mode once the scale passes a threshold.
internal object PlayerControlsGestureHandler: suspend (PointerInputScope) -> Unit {

    override suspend fun invoke(scope: PointerInputScope) = with(scope) {
        detectTransformGestures { _: Offset, _: Offset, zoom: Float, _: Float ->
            if (!Application.player.native.zoom && zoom > 1.05) {
                Application.player.native.zoom = true
                Haptics.threshhold()
            }
            if (Application.player.native.zoom && zoom < 0.95) {
                Application.player.native.zoom = false
                Haptics.threshhold()
            }
        }
    }

}
