package tv.dorromex.state

import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Observes the snapshot state read by [block] and passes each new result to [value].
 * When [initial] is false, the current result is skipped and only later changes are delivered.
 */
fun <T> CoroutineScope.sink(
    block: () -> T,
    initial: Boolean = true,
    value: (T) -> Unit,
) {
    // Returns immediately; collection continues until this scope is cancelled.
    launch {
        // snapshotFlow emits the current result first, then only results that changed.
        if (initial) snapshotFlow { block() }.collect(value)
        else snapshotFlow { block() }.drop(1).collect(value)
    }
}
