/*
 * Builds the home screen as one vertical scroll: a premium ad, recent users, a continue-watching
 * strip, a four-column grid of services, and an optional list of test items. ContinueWatchingView
 * reads videos from its own remembered view model and draws each one with ContinueVideoView. That
 * card shows the thumbnail, a provider badge over its corner and a progress bar computed from
 * offset and duration. Tapping a card passes its url to Application.extractors.extract. Header
 * comes in two overloads: a plain title, and a title followed by an icon button that runs a
 * caller-supplied action.
 */
package tv.dorromex.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.KeyboardDoubleArrowDown
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import kotlin.math.ceil

import tv.dorromex.Application
import tv.dorromex.state.ContinueWatchingViewModel
import tv.dorromex.state.ServicesViewModel
import tv.dorromex.state.Video
import tv.dorromex.views.misc.Button
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.background
import tv.dorromex.views.misc.secondary
import tv.dorromex.views.misc.white

import unnamed.PremiumSubscriptionAdView

@Composable
fun Header(text: String) {
    Text(
        modifier = Modifier.padding(horizontal = 20.dp),
        text = text,
        color = secondary,
        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
    )
}

/**
 * The title keeps the same 20dp padding and style as the plain overload, so both kinds of header
 * line up in one column; the icon button after it is 20dp tall and calls action when tapped.
 */
@Composable
fun Header(text: String, icon: ImageVector, action: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Text(
            modifier = Modifier.padding(horizontal = 20.dp),
            text = text,
            color = secondary,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
        )
        Spacer()
        Button(icon, secondary, Modifier.height(20.dp)) { action() }
    }
}

@Composable
fun ContinueWatchingView() {
    // remember keeps a single view model across recompositions; a new one is created only when
    // this composable leaves the composition and comes back.
    val model = remember { ContinueWatchingViewModel() }
    // With no videos the function returns before emitting anything, so the header and its history
    // button are hidden too.
    if (model.videos.size == 0)
        return

    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        Header("Continue Watching", Icons.Rounded.History) {
            model.open_history()
        }

        // The row scrolls horizontally, so any number of cards fits without wrapping.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 10.dp, bottom = 16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            for (video in model.videos)
                ContinueVideoView(video)
        }
    }
}

@Composable
fun ServicesView() {
    // The model is created once per composition by remember; the service grid and the test section
    // both read from it.
    val model = remember { ServicesViewModel() }

    Box(contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            PremiumSubscriptionAdView()

            RecentUsersView()
            ContinueWatchingView()

            Header("Start Watching")
            // Four services per row; empty cells keep the last row aligned
            for (i in 0 until ceil(model.services.size / 4.0).toInt()) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Each row covers indices i*4 to i*4+3. With 6 services, ceil(6 / 4.0) = 2
                    // rows, and the second row visits j = 4..7, where 6 and 7 fall past the end
                    // and stay empty.
                    for (j in (i * 4) until (i * 4) + 4) {
                        // weight(1f) splits the row into four equal cells, so an empty cell still
                        // takes a quarter of the width.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1.0f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            if (j < model.services.size)
                                ServiceView(model.services[j])
                        }
                    }
                }
            }

            // The whole test section, header included, appears only when test_items is non-null.
            if (model.test_items != null) {
                // The icon shows the current expanded flag, and tapping it calls toggle_expanded
                // on the model.
                val icon = if (model.test_items_expanded) Icons.Rounded.KeyboardArrowUp
                else Icons.Rounded.KeyboardDoubleArrowDown
                Header("Tests", icon) { model.toggle_expanded() }

                // Each test item opens its own url through the model when tapped.
                for (item in model.test_items) {
                    VideoView(item, Modifier.padding(horizontal = 20.dp)) {
                        model.open(item.url)
                    }
                }
            }
        }
    }
}

@Composable
fun ProviderView(provider: String?, modifier: Modifier = Modifier) {
    // A null provider skips the thumbnail lookup and passes null to AsyncImage.
    val thumbnail = provider?.let { Application.extractors.service_thumbnail(it) }
    AsyncImage(
        modifier = modifier,
        model = thumbnail,
        contentScale = ContentScale.Crop,
        contentDescription = null
    )
}

@Composable
fun ContinueVideoView(video: Video) {
    // The thumbnail lookup runs once and is cached across recompositions, because remember has no
    // keys.
    val thumbnail = remember { Application.extractors.service_thumbnail(video.provider) }
    // A missing offset counts as 0, so the progress bar draws no watched part.
    val offset = if (video.offset == null) 0.0f else video.offset!!.toFloat()

    Column(
        modifier = Modifier
            .width(175.dp)
            .padding(5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box {
            // clip comes before clickable, so the tap area follows the rounded 8dp corners.
            Box(modifier = Modifier
                .width(175.dp)
                .aspectRatio(16.0f / 9.0f)
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    // A card with a null url does nothing when tapped.
                    if (video.url != null)
                        Application.extractors.extract(video.url!!)
                }) {
                AsyncImage(
                    modifier = Modifier.fillMaxSize(),
                    model = video.thumbnail,
                    contentScale = ContentScale.Crop,
                    contentDescription = null
                )
            }

            // Provider badge overlapping the top-left corner of the thumbnail
            AsyncImage(
                modifier = Modifier
                    .offset((-5).dp, (-5).dp)
                    .size(25.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .align(Alignment.TopStart)
                    .background(background)
                    .padding(2.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(background),
                model = thumbnail,
                contentScale = ContentScale.Crop,
                contentDescription = null
            )
        }

        // Watch progress: faint full-width track with the watched part on top
        Box(modifier = Modifier.padding(vertical = 8.dp)) {
            // The track is drawn first at 10% alpha across the full width, so the watched bar on
            // top always has a visible background.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(2.dp))
                    .alpha(0.10f)
                    .background(white)
                    .height(4.dp)
                    .fillMaxWidth()
            )

            // The width fraction is offset / duration; offset 30 with duration 120 gives 0.25, a
            // quarter of the track. A null duration falls back to 1.0, so the offset itself is
            // used as the fraction.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(2.dp))
                    .alpha(0.75f)
                    .background(white)
                    .fillMaxWidth(offset / (video.duration ?: 1.0f).toFloat())
                    .height(4.dp)
            )
        }
    }
}
