/*
 * Compose screens for video playback. PlayerView stacks the native player surface, a dimming touch
 * layer with the controls, a skip button and an error panel whenever the party has a video. The
 * views read shared state from the Application object: party sync, state.controls,
 * state.fullscreen, extractors.player_error and player. They write back only through calls such as
 * party.pause, resume, seek and position, or state.interacted. The scrub bar keeps its own drag
 * value, so the slider follows the finger and seeks once on release. The settings page lists video
 * edits plus audio and subtitle tracks.
 */
package tv.dorromex.views

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.activity
import tv.dorromex.state.EnvironmentState
import tv.dorromex.state.Haptics
import tv.dorromex.state.PlayerSettingsViewModel
import tv.dorromex.state.SkipViewState
import tv.dorromex.state.SyncedPlayer
import tv.dorromex.state.Video
import tv.dorromex.views.misc.AnimatedOpacity
import tv.dorromex.views.misc.Button
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.PageColumn
import tv.dorromex.views.misc.accent
import tv.dorromex.views.misc.panelLighter
import tv.dorromex.views.misc.secondary
import tv.dorromex.views.misc.white

/**
 * Shows the error's localized message with a Retry button. The panel disappears only when
 * extractors.player_error is cleared, since PlayerView decides whether to compose it.
 */
@Composable
fun PlayerErrorView(app: EnvironmentState, error: Throwable) {
    Column(modifier = Modifier.padding(16.dp), Arrangement.Top, Alignment.Start) {
        Spacer()

        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Spacer()
            // maxLines = 2 cuts long messages off so the text cannot push the Retry button out of
            // view.
            Text(
                text = error.localizedMessage, color = secondary, textAlign = TextAlign.Center, maxLines = 2
            )
            Spacer()
        }

        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Spacer()
            Button(
                text = "Retry",
                color = accent,
            ) { Application.extractors.player_retry() }
            Spacer()
        }

        Spacer()
    }
}

/**
 * Draws three layers of controls. The top corner holds settings, close and orientation. The middle
 * row holds back 10 seconds, play/pause and forward 10 seconds. The bottom holds
 * ComposableSingletons.playerControls. Most of them fade with state.controls.
 */
@Preview
@Composable
fun PlayerControlsInteralView() {
    val activity = LocalContext.current.activity
    val portrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val viewmodel = Application
    // A missing sync counts as playing, so the pause icon is shown. Only a sync whose paused field
    // is non-null counts as waiting.
    val waiting = viewmodel.party.sync?.paused != null

    AnimatedOpacity(viewmodel.state.controls) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Spacer()
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Button(
                        id = R.drawable.captions_bubble_fill,
                    ) { Application.graph.navigation.showing_player_settings_view = true }

                    Button(id = R.drawable.xmark) { Application.party.stop() }
                }

                Spacer()
                // Toggles orientation: in portrait a tap requests user landscape, otherwise sensor
                // portrait. The icon is picked from the same portrait flag, so it matches the
                // action. If the context has no activity, the tap does nothing.
                Button(
                    id = when (portrait) {
                        true -> R.drawable.arrow_up_left_and_arrow_down_right
                        false -> R.drawable.arrow_down_right_and_arrow_up_left
                    },
                ) {
                    activity?.requestedOrientation = when (portrait) {
                        true -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                        false -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    }
                }
            }
        }
    }

    // While a player error is set, this middle row is drawn fully transparent so it does not show
    // over the error panel.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .alpha(when (Application.extractors.player_error != null) {
                true -> 0f
                false -> 1f
            }),
        Arrangement.Center,
        Alignment.CenterVertically,
    ) {
        AnimatedOpacity(viewmodel.state.controls) {
            Button(
                id = R.drawable.goback_10_seconds,
            ) { Application.party.seek(-10.0) }
        }

        // Play/pause stays visible while waiting even when the other controls are hidden, so a
        // paused party can always be resumed.
        AnimatedOpacity(viewmodel.state.controls || waiting) {
            Button(id = when (waiting) {
                true -> R.drawable.play_fill
                false -> R.drawable.pause_fill
            },
                modifier = Modifier.scale(1.5f),
            ) {
                // Each branch sends the party command first, then the matching Haptics call.
                // Resume is paired with Haptics.on and pause with Haptics.off.
                when (waiting) {
                    true -> {
                        Application.party.resume()
                        Haptics.on()
                    }

                    false -> {
                        Application.party.pause()
                        Haptics.off()
                    }
                }
            }
        }

        AnimatedOpacity(viewmodel.state.controls) {
            Button(
                id = R.drawable.goforward_10_seconds,
            ) { Application.party.seek(+10.0) }
        }
    }

    AnimatedOpacity(viewmodel.state.controls && Application.extractors.player_error == null) {
        ComposableSingletons.playerControls(this) // the volume, in fullscreen the playlist and next buttons, the scrub bar
    }
}

/**
 * A full-screen touch layer behind the controls. It passes every gesture to
 * PlayerControlsGestureHandler and records each touch down or move as an interaction on state.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Preview
@Composable
fun PlayerControlsView() {
    val coroutine = rememberCoroutineScope()
    val view = LocalView.current
    val viewmodel = Application

    val waiting = viewmodel.party.sync?.paused != null
    // The dim is 25% black while paused or while controls show, otherwise 0. For example, paused
    // with controls hidden still gives 0.25f.
    val alpha: Float = when (waiting || viewmodel.state.controls) {
        true -> 0.25f
        false -> 0.0f
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.hsl(0f, 0f, 0f, alpha))
            .pointerInput(Unit, PlayerControlsGestureHandler)
            .pointerInteropFilter {
                when (it.action) {
                    MotionEvent.ACTION_UP -> {}
                    MotionEvent.ACTION_DOWN -> viewmodel.state.interacted()
                    MotionEvent.ACTION_MOVE -> viewmodel.state.interacted()
                }

                // Returning false leaves the event unconsumed. The gesture handler and the buttons
                // inside still receive it; this filter only observes.
                return@pointerInteropFilter false
            },
    ) {
        PlayerControlsInteralView()
    }
}

/**
 * The version model is remembered, so it survives recomposition. The track lists are read fresh
 * from the native player on every recomposition, so selections show up as soon as the tracks state
 * changes.
 */
@Preview
@Composable
fun PlayerSettingsView(exit: () -> Unit) {
    val tracks = Application.player.native.tracks
    val versions = remember { PlayerSettingsViewModel() }

    PageColumn("Settings", exit = exit) {
        // The Versions section exists only when the current video has edits. Tapping one hands it
        // to versions.play_edit.
        when (Application.party.video?.edits != null) {
            true -> {
                Text("Versions")
                Card {
                    Application.party.video?.edits?.let { video_edits ->
                        for (video in video_edits) {
                            Item(Modifier.clickable { versions.play_edit(video) }) { Text(video.name) }
                        }
                    }
                }
            }

            else -> {}
        }

        // Each row selects its track on tap. The Switch has no change handler: it only mirrors
        // isSelected, and the row's clickable does the work. With no audio tracks the whole
        // section is omitted.
        when (tracks.audio.size > 0) {
            true -> {
                Text("Audio")
                Card {
                    for (track in tracks.audio) {
                        Item(Modifier.clickable { tracks.select(track) }) {
                            Text(track.name)
                            Spacer()
                            Switch(
                                checked = track.isSelected,
                                onCheckedChange = null,
                            )
                        }
                    }
                }
            }

            false -> {}
        }

        // Same layout as the audio section, for text tracks. It is omitted when the player reports
        // none.
        when (tracks.text.size > 0) {
            true -> {
                Text("Subtitles")
                Card {
                    for (track in tracks.text) {
                        Item(Modifier.clickable { tracks.select(track) }) {
                            Text(track.name)
                            Spacer()
                            Switch(
                                checked = track.isSelected,
                                onCheckedChange = null,
                            )
                        }
                    }
                }
            }

            false -> {}
        }
    }
}

/**
 * The scrub bar, with optional elapsed and remaining labels in fullscreen. The slider works on
 * fractions from 0 to 1; positions are sent in seconds by multiplying by the player's duration.
 * While dragging, the modified fraction overrides the player's offset.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Preview
@Composable
fun PlayerScrubView() {
    var offset by remember { mutableDoubleStateOf(Application.player.native.offset) }
    var remaining by remember { mutableStateOf("") }
    var elapsed by remember { mutableStateOf("") }
    var modified by remember { mutableStateOf<Double?>(null) }
    val interaction = remember { MutableInteractionSource() }
    val showing = Application.state.controls

    @SuppressLint("DefaultLocale")
    fun format(time: Double): String {
        val seconds = time.toInt() % 60
        val minutes = time.toInt() / 60 % 60
        val hours = time.toInt() / (60 * 60)
        return when (hours) {
            0 -> String.format("%02d:%02d", minutes, seconds)
            else -> String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    // Updates the offset and the time labels, using the dragged position while the slider is held.
    fun refresh() {
        offset = Application.player.native.offset

        val duration = Application.player.duration
        // With a duration of zero or less the labels keep their previous text, which starts empty.
        // The offset is still updated.
        if (duration > 0) {
            val at = Application.player.native.at

            // While dragging, the labels follow the finger. For example, duration 600 and modified
            // 0.25 give elapsed 02:30 and remaining 07:30.
            if (modified != null) {
                remaining = format(duration - (modified!! * duration))
                elapsed = format(duration * modified!!)
                return
            }

            remaining = format(duration - at)
            elapsed = format(at)
        }
    }

    // Restarts whenever controls toggle. While they are shown, every new value of party.sync
    // triggers a refresh. When they hide, the collection is cancelled and the labels stop
    // updating.
    LaunchedEffect(showing) {
        when (Application.state.controls) {
            true -> {
                snapshotFlow { Application.party.sync }.collect {
                    refresh()
                }
            }

            false -> {}
        }
    }

    // Refreshes once right away on each change of controls, so the labels are current as soon as
    // the controls appear.
    LaunchedEffect(Application.state.controls) {
        withContext(Dispatchers.Main) {
            refresh()
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The elapsed label is shown only in fullscreen; otherwise the slider takes the whole row.
        when (Application.state.fullscreen) {
            true -> {
                Text(
                    text = elapsed,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .padding(end = 5.dp)
                        .offset(y = -5.dp)
                )
            }

            false -> {}
        }

        // Setting the minimum interactive size to zero removes Material's enforced touch padding,
        // so the slider stays as tall as its custom 12dp thumb and 4dp track.
        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
            // Shows modified while a drag is in progress, otherwise the player offset. On release
            // it seeks once to modified times duration and then clears modified. For example,
            // releasing at 0.5 of a 1200-second video sends position 600.
            Slider(
                value = (if (modified != null) modified!! else offset).toFloat(),
                onValueChange = {
                    modified = it.toDouble()
                    Application.state.interacted()
                },
                onValueChangeFinished = {
                    if (modified == null) {
                        // A release with no drag never set modified, so no seek is sent.
                        return@Slider
                    }

                    Application.party.position(modified!! * Application.player.duration)
                    modified = null
                },
                interactionSource = interaction,
                modifier = Modifier
                    .scale(1f, 1f)
                    .offset(y = -5.dp)
                    .weight(1f, false),
                colors = SliderDefaults.colors(
                    thumbColor = white,
                    activeTrackColor = white,
                    activeTickColor = Color.Transparent,

                    inactiveTrackColor = panelLighter,
                    inactiveTickColor = Color.Transparent,
                ),
                thumb = {
                    Box(Modifier.size(12.dp).clip(CircleShape).background(white))
                },
                track = { state ->
                    Box(Modifier.fillMaxWidth().height(4.dp).clip(CircleShape).background(panelLighter)) {
                        // state.value is used directly as a width fraction. This holds only
                        // because valueRange is 0 to 1.
                        Box(Modifier.fillMaxWidth(state.value).height(4.dp).background(white))
                    }
                },
                valueRange = 0f..1f,
            )
        }

        when (Application.state.fullscreen) {
            true -> {
                Text(
                    text = remaining,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .offset(y = -5.dp)
                        .padding(start = 5.dp)
                )
            }

            false -> {}
        }
    }
}

/**
 * Fades the whole player in and out with the party's video. Children are drawn in order, so the
 * controls, then the skip button, then the error panel sit above the video surface.
 */
@Preview
@Composable
fun PlayerView(app: EnvironmentState) {
    AnimatedOpacity(Application.party.video != null) {
        Box(modifier = Modifier.background(Color.Black).fillMaxSize()) {
            when (Application.party.video != null) {
                true -> {
                    // While an error is set, the native surface leaves composition. Its onRelease
                    // unbinds the player, and the surface is rebuilt once the error clears.
                    when (Application.extractors.player_error != null) {
                        true -> {}
                        false -> InternalPlayerView(Application.player)
                    }

                    PlayerControlsView()
                    SkipView()

                    // The error is wrapped in an Exception because the panel reads
                    // localizedMessage from a Throwable.
                    Application.extractors.player_error?.let { error ->
                        PlayerErrorView(app, Exception(error))
                    }
                }

                false -> {}
            }
        }
    }
}

// The Skip button while the position is in one of the video's skips (an intro, the credits)
@Composable
fun SkipView() {
    // The skip state is remembered for as long as this view stays composed. The button renders
    // only while a skip is active and sits at the bottom end with 10dp of padding.
    val skip = remember { SkipViewState() }
    if (skip.active != null) {
        Box(Modifier.fillMaxSize().padding(10.dp), contentAlignment = Alignment.BottomEnd) {
            Button("Skip", action = { skip.perform() })
        }
    }
}

/**
 * Hosts a Media3 PlayerView. The factory runs once to bind the exoplayer and turn off the built-in
 * controller, since Compose draws the controls. onRelease unbinds the player when the view leaves
 * composition. update reapplies the resize mode on recomposition: zoom crops to fill the frame,
 * fit letterboxes the whole picture.
 */
@Composable
fun InternalPlayerView(player: SyncedPlayer) {
    val context = LocalContext.current

    AndroidView(
        factory = {
            PlayerView(context).apply {
                // Media3's opt-in fix for surface syncing when a PlayerView is hosted inside
                // Compose.
                setEnableComposeSurfaceSyncWorkaround(true)
                this.player = player.native.exoplayer
                useController = false
                clipToOutline = true
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
        },
        modifier = Modifier.fillMaxSize(),
        onRelease = {
            it.player = null
        },
        update = {
            it.resizeMode = when (player.native.zoom) {
                true -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                false -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        },
    )
}

/**
 * The provider icon beside the video's name and channel. A null video shows the provider view with
 * null and empty text instead of hiding the row.
 */
@Preview
@Composable
fun PlayerInfoView(video: Video?) {
    Row(
        modifier = Modifier.padding(start = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProviderView(video?.provider, modifier = Modifier.size(30.dp).clip(RoundedCornerShape(10.dp)))

        Column(
            modifier = Modifier.padding(start = 10.dp, top = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = video?.name ?: "",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
            )

            Text(
                text = video?.channel ?: "",
                style = MaterialTheme.typography.bodyMedium,
                color = secondary,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
            )
        }
    }
}
