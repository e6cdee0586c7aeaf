/*
 * Adapts a Sync flow so that every emission refreshes the same four scrub states, letting sync
 * events share the refresh used by the timed loop.
 */
package tv.dorromex.views

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import tv.dorromex.state.Sync

internal class PlayerScrubSyncCollector<T>(
    private val offsetDelegate: MutableDoubleState,
    private val modifiedDelegate: MutableState<Double>,
    private val timeDelegate: MutableState<String>,
    private val currentDelegate: MutableState<String>,
): FlowCollector<Sync> {

    /**
     * The Sync value is discarded, and only the arrival of an event triggers the refresh.
     */
    override suspend fun emit(value: Sync) = refreshPlayerScrubView(
        offsetDelegate,
        modifiedDelegate,
        timeDelegate,
        currentDelegate
    )

}
