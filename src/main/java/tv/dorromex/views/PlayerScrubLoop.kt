/*
 * Keeps four Compose states in step with playback by calling refreshPlayerScrubView on a fixed
 * interval until the coroutine is cancelled.
 */
package tv.dorromex.views

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

import tv.dorromex.Application

// Refreshes the scrub display every 250 ms if the controls were visible at start.
internal suspend fun playerScrubLoop(
    offsetDelegate: MutableDoubleState,
    modifiedDelegate: MutableState<Double>,
    timeDelegate: MutableState<String>,
    currentDelegate: MutableState<String>,
) {

    // The check runs once, so controls that appear later never start this loop.
    if(!Application.state.controls) return

    while(true) {
        // The delay comes before the first refresh and is where cancellation takes effect.
        delay(250)
        refreshPlayerScrubView(
            offsetDelegate,
            modifiedDelegate,
            timeDelegate,
            currentDelegate
        )
    }

}
