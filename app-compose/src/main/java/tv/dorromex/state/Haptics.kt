/*
 * Gives haptic feedback for threshold, on and off events; all three perform the same long-press
 * feedback on the activity's decor view.
 */
package tv.dorromex.state

import android.view.HapticFeedbackConstants
import tv.dorromex.Application

class Haptics {
    companion object {
        fun threshhold() {
            Application.activity.window.decorView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }

        fun on() {
            Application.activity.window.decorView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }

        fun off() {
            Application.activity.window.decorView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }
    }
}
