/*
 * Shows a vertical slider for the music stream volume and keeps it in step with the system volume.
 * musicVolumeFlow emits the current level as a 0..1 fraction when collection starts, emits again
 * for each volume-change broadcast about the music stream, and unregisters its receiver when
 * collection ends. VolumeView shows that value, but while a drag is under way it shows the dragged
 * value held in volumeOverride and writes each position to AudioManager. Releasing the slider
 * clears the override, so the flow's value drives the slider again; the override also sets the
 * track's padding animation.
 */
package tv.dorromex.views.misc

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import tv.dorromex.Application
import tv.dorromex.R

val Context.musicVolumeFlow: Flow<Float>
    get() = callbackFlow {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()

        fun sendStreamVolume() {
            trySend(
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max
            )
        }

        // Sends the current level right away, so a collector has a value before any volume change
        // is broadcast.
        sendStreamVolume()

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The broadcast fires for every audio stream, so only music-stream changes get
                // through; for example, with a maximum of 15 and a new value of 9, the sent level
                // is 9 / 15 = 0.6.
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0) == AudioManager.STREAM_MUSIC) {
                    val volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0)
                    println(volume.toFloat()/this@musicVolumeFlow.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                    trySend(volume.toFloat()/this@musicVolumeFlow.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                }
            }
        }

        registerReceiver(receiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
        // Keeps the flow open until its collector is cancelled, then unregisters the receiver so
        // it does not outlive the collection.
        awaitClose {
            unregisterReceiver(receiver)
        }
    }

/**
 * The `!!` turns a missing service into a NullPointerException instead of returning null.
 */
val Context.audioManager: AudioManager
    get() = ContextCompat.getSystemService(
        this,
        AudioManager::class.java
    )!!

val Context.notificationManager: NotificationManager
    get() = ContextCompat.getSystemService(
        this,
        NotificationManager::class.java
    )!!

@Composable
fun VolumeView(
    modifier: Modifier = androidx.compose.ui.Modifier
) {
    val context = LocalContext.current
    // Holds 0 until the flow's first emission arrives.
    val volume by context.musicVolumeFlow.collectAsState(initial = 0f)
    // Null means no drag is under way; a value means the slider shows the finger's position
    // instead of the system volume.
    val volumeOverride = remember {
        mutableStateOf<Float?>(null)
    }

    // The track is inset by 5 dp when idle and by 0 dp during a drag, so the panel grows to fill
    // its box while it is being dragged.
    val animatedWidth by animateDpAsState(
        targetValue = if (volumeOverride.value == null) {
            5.dp
        } else {
            0.dp
        },
        label = "animatedWidth"
    )

    Box(modifier) {
        // onValueChange turns the fraction into a whole stream index by truncation, so 0.5 with a
        // maximum of 15 gives 7; flag 0 asks for no system volume UI.
        Slider(
            value = volumeOverride.value ?: volume,
            onValueChange = {
                println(it)
                volumeOverride.value = it
                context.audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    (it * context.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).toInt(),
                    0
                )
                Application.state.interacted()
            },
            valueRange = 0F..1F,
            onValueChangeFinished = {
                volumeOverride.value = null
                println(volumeOverride.value)
            },
            modifier = Modifier
                .graphicsLayer {
                    // A 270° turn makes the slider's start sit at the bottom, so a higher value
                    // reaches further up.
                    rotationZ = 270f
                    // Turning about the top-left corner moves the content off its laid-out spot,
                    // which the placement below makes up for.
                    transformOrigin = TransformOrigin(0f, 0f)
                }
                .layout { measurable, constraints ->
                    // Width and height are swapped so the rotated slider stands vertically
                    val placeable = measurable.measure(
                        Constraints(
                            minWidth = constraints.minHeight,
                            maxWidth = constraints.maxHeight,
                            minHeight = constraints.minWidth,
                            maxHeight = constraints.maxWidth
                        )
                    )

                    // Reports the swapped size, so parents reserve a tall, narrow space for the
                    // turned slider.
                    layout(
                        width = placeable.height,
                        height = placeable.width
                    ) {
                        // Shifting by the measured width offsets the displacement caused by
                        // turning about the top-left corner.
                        placeable.place(
                            x = -placeable.width,
                            y = 0
                        )
                    }
                },
            thumb = {},
            track = {
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .padding(vertical = animatedWidth * 2)
                        .padding(horizontal = animatedWidth)
                        .clip(RoundedCornerShape(25.dp))
                        .background(panelLighter)
                        .fillMaxSize()
                        .animateContentSize()
                ) {
                    // The white box fills the slider's current fraction of the track's width, and
                    // after the turn this shows as a fill that rises from the bottom.
                    Column(
                        verticalArrangement = Arrangement.Top
                    ) {
                        Spacer()

                        Box(
                            modifier = androidx.compose.ui.Modifier
                                .background(
                                    Color.White
                                )
                                .fillMaxHeight()
                                .fillMaxWidth(
                                    it.value
                                )
                        )
                    }

                    // Laid over the fill inside the same Box, and inset 15 dp from the track's
                    // start.
                    Row(
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Spacer(15.dp)
                        Column(
                            verticalArrangement = Arrangement.Top
                        ) {
                            Spacer()

                            // The icon follows the flow's volume, not the override, so during a
                            // drag it changes only as broadcasts come in; for example, 0 picks the
                            // slashed speaker and 0.5 picks two waves.
                            Image(
                                if (volume <= 0) {
                                    R.drawable.speaker_slash_fill
                                } else if (volume < 0.33) {
                                    R.drawable.speaker_wave_1_fill
                                } else if (volume < 0.66) {
                                    R.drawable.speaker_wave_2_fill
                                } else {
                                    R.drawable.speaker_wave_3_fill
                                },
                                panelLighterExtra,
                                Modifier
                                    .graphicsLayer {
                                        // A 90° turn cancels the slider's 270° turn (270 + 90 =
                                        // 360), so the icon appears upright.
                                        rotationZ = 90f
                                        transformOrigin = TransformOrigin(0.5f, 0.5f)
                                    }
                                    .width(25.dp)
                            )

                            Spacer()
                        }

                        Spacer()
                    }
                }
            }
        )
    }
}
