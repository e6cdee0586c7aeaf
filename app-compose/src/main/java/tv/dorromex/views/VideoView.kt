/*
 * Renders one list entry as a tappable row: the provider's mark on the left, then the entry's name
 * with its channel beneath, and a tap hands the entry's url to the caller's navigate callback.
 */
package tv.dorromex.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import tv.dorromex.state.ListItem
import tv.dorromex.views.misc.secondary

@Composable
fun VideoView(
    video: ListItem,
    modifier: Modifier = Modifier,
    navigate: (String) -> Unit
) {
    Row(
        modifier = modifier.clickable {
            // The url must be non-null by the time the row is tapped, because the non-null
            // assertion throws otherwise.
            navigate(video.url!!)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is a fixed 30 dp square clipped to 10 dp rounded corners, so each row's text
        // column starts at the same offset.
        ProviderView(video.provider, Modifier.size(30.dp).clip(RoundedCornerShape(10.dp)))
        Column(
            modifier = Modifier.padding(start = 10.dp, top = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null name becomes an empty string, so the line still renders blank.
            Text(
                text = video.name ?: "",
                modifier = Modifier.padding(),
                style = MaterialTheme.typography.bodyMedium
            )
            // The channel uses the same type style as the name and is set apart only by the
            // secondary colour.
            Text(
                text = video.channel ?: "",
                modifier = Modifier.padding(),
                color = secondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
