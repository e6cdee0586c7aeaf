/*
 * Renders a list extraction from the view model, showing a loading text until it exists. Playlists
 * become one vertical column of 60dp rows per item, while any other type becomes one horizontal
 * 150dp carousel per section.
 */
package tv.dorromex.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.dorromex.Application
import tv.dorromex.state.ListViewModel
import tv.dorromex.views.misc.secondary

@Composable
fun ListExtractionView(state: ListViewModel) {
    // Copied into a local so the null check below smart-casts it to non-null.
    val extraction = state.extraction;
    if (extraction === null) {
        Text("Loading...")
        return
    }

    // Only the exact string "playlist" takes this layout; every other type falls through to the
    // carousels.
    if (extraction.type == "playlist") {
        Column(Modifier.padding(horizontal = 16.dp)) {
            for (section in extraction.sections) {
                Row {
                    Text(section.name, color = secondary)
                }

                for (item in section.items) {
                    Row(Modifier.height(60.dp)) {
                        // The value VideoView passes back is forwarded to the view model for
                        // navigation.
                        VideoView(item) { state.navigated(it) }
                    }
                }
            }
        }
    } else {
        Column {
            for (section in extraction.sections) {
                Text(section.name, color = secondary)

                LazyRow(Modifier.height(150.dp)) {
                    for (item in section.items) {
                        item {
                            // Here clicks go to the shared extractors rather than to the view
                            // model, and each card uses its section's aspect.
                            ListItemView(item, section.aspect, { Application.extractors.extract(it) })
                        }
                    }
                }
            }
        }
    }
}
