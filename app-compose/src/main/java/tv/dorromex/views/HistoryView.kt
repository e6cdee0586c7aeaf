/*
 * Lists the watch history on a titled page with an exit action, and each row opens its own video.
 */
package tv.dorromex.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import tv.dorromex.state.HistoryState
import tv.dorromex.views.misc.PageColumn

@Composable
fun HistoryView(state: HistoryState, exit: () -> Unit) = PageColumn("Watch History", exit) {
    for(item in state.videos) {
        // The lambda is rebuilt only when the state or item changes, and it ignores its String
        // argument, so navigating always opens item.url.
        val function = remember(state, item) { { _: String -> state.open(item.url) } }
        VideoView(item, navigate = function)
    }
}
