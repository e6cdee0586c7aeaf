/*
 * Draws two tappable thumbnail cards in Compose, each loading its image asynchronously with Coil
 * and cropping it to fill the card. The list card takes a navigate callback and passes it the
 * item's url, and it also shows a thin bar for how much has been watched. The service card hands
 * its url to Application.extractors.extract. Neither function holds state of its own.
 */
package tv.dorromex.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import tv.dorromex.Application
import tv.dorromex.state.ListItem
import tv.dorromex.state.Service
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.primary

/**
 * The card keeps the given aspect ratio, 16:9 by default, and matches height constraints first.
 * The image and the progress column are stacked inside the rounded clip.
 */
@Composable
fun ListItemView(item: ListItem, aspect: Double = (16.0 / 9.0), navigate: (url: String) -> Unit) {
    Box(
        modifier = Modifier
            .padding(10.dp)
            .aspectRatio(aspect.toFloat(), true)
            .clip(RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // Only the image reacts to taps. An item with a null url ignores the tap.
        AsyncImage(
            model = item.thumbnail,
            contentDescription = null,
            modifier = Modifier
                .clickable { item.url?.let { navigate(it) } },
            contentScale = ContentScale.Crop,
        )


        // The bar width is offset divided by duration, so offset 30 with duration 120 gives 0.25
        // of the width. A missing offset counts as 0, which gives an empty bar.
        Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Spacer()
            // Thin bar showing how much of the item has been watched
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .background(primary)
                    .fillMaxWidth(((item.offset?.toFloat() ?: 0f) / (item.duration ?: 1f).toFloat()))
                    .height(2.dp)
                    .background(primary)
            ) {}
        }
    }
}

@Composable
fun ServiceView(service: Service) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Padding comes before the clip, so the rounded corners apply to the inset square. The
        // square takes its size from the width first.
        AsyncImage(
            model = service.thumbnail,
            contentDescription = null,
            modifier = Modifier
                .padding(10.dp)
                .clip(RoundedCornerShape(20.dp))
                .aspectRatio(1.0f, false)
                .clickable {
                    // The result of extract is discarded and nothing navigates from here.
                    Application.extractors.extract(service.url)
                },
            contentScale = ContentScale.Crop
        )
    }
}
