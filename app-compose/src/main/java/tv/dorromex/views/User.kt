/*
 * Draws a party member's tile for a voice session. The tile shows either the member's live video
 * or a circular avatar, with a backing shape that grows while they speak. It can also show an
 * optional pulse, a crown for the leader, and, for the local user, a mic toggle cut out of the
 * tile and a self menu. VoiceUserImage picks what to draw from global Application state: whether
 * voice is active, whether the user is the local one, and whether a video track exists for the
 * user's id. UserImage and PulseView are its building blocks. Tapping the picture sets local
 * menuOpen state, and SelfUserMenu clears it again.
 */
package tv.dorromex.views

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import io.livekit.android.compose.ui.VideoTrackView

import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.state.PartyViewModel
import tv.dorromex.state.User
import tv.dorromex.views.misc.Image
import tv.dorromex.views.misc.background as themeBackground
import tv.dorromex.views.misc.gold
import tv.dorromex.views.misc.red
import tv.dorromex.views.misc.white

/**
 * Palette for colorForUser, picked by hash modulo its size (5), so reordering or resizing it gives
 * existing users different colors.
 */
val colors = arrayOf(
    Color(0xffef5350),
    Color(0xffffa726),
    Color(0xff29b6f6),
    Color(0xff66bb6a),
    Color(0xff7e57c2)
)

/**
 * Compares this user's id with the id of the local party user held in Application.party.
 */
fun User.me(): Boolean {
    return Application.party.user?.id == this.id
}

/**
 * Cool little function to assign random colors (but stable) to users!
 */
fun colorForUser(user: User): Color {
    // A djb2-style hash: each step computes hash * 33 + char code in unsigned 32-bit math, which
    // wraps on overflow, so an id always maps to the same color. For id "a": 5381 * 33 + 97 =
    // 177670, and 177670 % 5 = 0 gives colors[0].
    var hash: UInt = 5381u
    for (c in user.id) {
        hash = (hash shl 5) + hash + c.code.toUInt()
    }

    // Taking the modulo on a UInt keeps the index in 0..4 even after wraparound, where a signed
    // Int could go negative.
    return colors[(hash % colors.size.toUInt()).toInt()]
}

@Composable
fun MicrophoneCutoutView(
    x: Float, y: Float,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // Scales the layer up 1.1x and renders it offscreen so that BlendMode.Clear erases only this
    // layer's pixels, punching a 30px transparent hole at (x, y) pixels.
    Box(modifier = modifier
        .scale(1.1f)
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .fillMaxSize()
        .drawWithContent {
            drawContent()
            // Clear a circle under the microphone toggle
            drawCircle(
                Color.Transparent,
                radius = 30f,
                center = Offset(x, y),
                blendMode = BlendMode.Clear
            )
        }) {
        // 1.1 × (1 / 1.1) = 1, so the content keeps its normal size inside the enlarged layer.
        Box(modifier = Modifier
            .scale(1f / 1.1f)) {
            content()
        }
    }

    // Used with indication = null below so the mic tap target shows no ripple.
    val source = remember { MutableInteractionSource() }
    // Mic icon follows Application.voice.microphone, white when on and red when off. It uses the
    // same offset as the tap box so the two overlap.
    Image(
        if (Application.voice.microphone) Icons.Rounded.Mic else Icons.Rounded.MicOff,
        if (Application.voice.microphone) white else red,
        Modifier
            .size(18.dp)
            .offset(x = -7.dp, y = -6.dp)
    )

    // Invisible 25x50dp tap target over the icon. It calls native_mute or native_unmute depending
    // on the current microphone flag.
    Box(
        Modifier
            .size(25.dp, 50.dp)
            .offset(x = -7.dp, y = -6.dp)
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = {
                    if (Application.voice.microphone) {
                        Application.voice.native_mute()
                    } else {
                        Application.voice.native_unmute()
                    }
                }
            )
    )
}

/**
 * Chooses video or avatar for the user and draws a white backing shape behind it, scaled by voice
 * activity. Any tap on the picture opens the self menu, which is only composed for the local user.
 */
@Composable
fun PartyViewModel.VoiceUserImage(user: User, leader: Boolean, modifier: Modifier = Modifier, speaking: Boolean = false, pulse: Color? = null) {
    // Voice counts as active when Application.voice.voice is non-null. The video track is looked
    // up by user id, and null selects the avatar branch.
    val hasVoice = Application.voice.voice != null
    val room = Application.voice.native.room
    val track = Application.voice.native.videos[user.id]
    // Animates over 250ms to 1.1 while speaking and 0.95 otherwise. At 1.1 the backing shape shows
    // around the picture's edge, and at 0.95 it sits hidden behind the picture.
    val scale by animateFloatAsState(if (speaking) 1.1f else 0.95f, label = "voice-activity", animationSpec = tween(250))
    var menuOpen by remember { mutableStateOf(false) }

    Box(modifier) {
        if (pulse != null) {
            PulseView(pulse)
        }

        // Only the local user with voice active gets the mic cutout. The else branch draws the
        // same track-or-avatar content without it.
        if (hasVoice && user.me()) {
            MicrophoneCutoutView(x = 6f, y = 16f) {
                if (track != null) {
                    // The backing shape matches what sits on top: a rounded rectangle for video, a
                    // circle for the avatar.
                    Box(modifier = Modifier
                        .matchParentSize()
                        .scale(scale)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White)
                    )

                    VideoTrackView(
                        track, modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(10.dp))
                            .clickable(onClick = { menuOpen = true }), room = room
                    )
                } else {
                    Box(modifier = Modifier
                        .matchParentSize()
                        .scale(scale)
                        .clip(CircleShape)
                        .background(Color.White)
                    )

                    UserImage(user, leader) {
                        menuOpen = true
                    }
                }
            }
        } else {
            if (track != null) {
                Box(modifier = Modifier
                    .matchParentSize()
                    .scale(scale)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color.White)
                )

                VideoTrackView(
                    track, modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(10.dp))
                        .clickable(onClick = { menuOpen = true }), room = room
                )
            } else {
                Box(modifier = Modifier
                    .matchParentSize()
                    .scale(scale)
                    .clip(CircleShape)
                    .background(Color.White)
                )

                UserImage(user, leader) {
                    menuOpen = true
                }
            }
        }

        // For other users menuOpen can still become true, but no menu is composed, so the tap
        // shows nothing.
        if (user.me()) {
            SelfUserMenu(this@VoiceUserImage, menuOpen, set_enabled = { menuOpen = false })
        }

        // Crown is centered, then shifted 31dp up above the picture.
        if (leader) {
            Image(
                R.drawable.crown,
                gold,
                Modifier
                    .align(Alignment.Center)
                    .size(12.dp)
                    .offset(y = (-31).dp)
            )
        }
    }
}

/**
 * Loads user.avatar with Coil, cropped into a circle. Without an avatar it draws a circle in
 * colorForUser with the name's first character, or "?" when the name is empty. Both paths call
 * action on tap, and large switches the letter from 16sp to 32sp.
 */
@Composable
fun UserImage(user: User, leader: Boolean, modifier: Modifier = Modifier, large: Boolean = false, action: () -> Unit) {
    Box(modifier = modifier) {
        if (leader) {
            Icon(
                painterResource(id = R.drawable.crown),
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(10.dp)
                    .offset(y = (-31).dp),
                contentDescription = null,
                tint = gold
            )
        }

        if (user.avatar != null) {
            AsyncImage(
                model = user.avatar,
                contentDescription = null,
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable(onClick = action)
                    .fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable(onClick = action)
                    .background(colorForUser(user))
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    modifier = Modifier.offset(y = 0.dp),
                    text = user.name.firstOrNull()?.toString() ?: "?",
                    color = themeBackground,
                    fontSize = if (large) 32.sp else 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

@Composable
fun PulseView(color: Color, modifier: Modifier = Modifier) {
    // Scale runs from 0.95 to 2.0 over 1500ms and then restarts from 0.95.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    val scale by infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 2.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulse"
    )

    // Alpha is 1 - scale / 2, so it goes from 0.525 at the start to 0 at full size: the ring fades
    // out as it grows.
    Box(
        modifier = modifier
            .fillMaxSize()
            .scale(scale)
            .alpha(1.0f - (scale / 2.0f))
            .clip(CircleShape)
            .background(color)
    )
}

@Composable
fun ControlsOverrideView() {
    // The key is constant, so the flag is set once when this enters composition and reset in
    // onDispose when it leaves. Placed inside the menu content, it holds controlsOverride true
    // only while that content is composed.
    DisposableEffect("controlsOverride") {
        Application.state.controlsOverride = true
        onDispose {
            Application.state.controlsOverride = false
        }
    }
}

/**
 * Each item calls set_enabled(false) first to close the menu, then acts: it toggles the mic, flips
 * show_avatars, or opens settings through the model.
 */
@Composable
fun SelfUserMenu(model: PartyViewModel, enabled: Boolean, set_enabled: (Boolean) -> Unit) {
    DropdownMenu(expanded = enabled, onDismissRequest = {
        set_enabled(false)
    }) {
        ControlsOverrideView()

        // Label reads the mic flag at composition, so it names the action the tap will take.
        DropdownMenuItem(text = {
            if (Application.voice.microphone) {
                Text(text = "Mute microphone")
            } else {
                Text(text = "Unmute microphone")
            }
        }, onClick = {
            set_enabled(false)
            Application.voice.native_toggleMicrophone()
        })

        // Flipping the setting here changes the global Application.settings value directly.
        DropdownMenuItem(text = {
            if (Application.settings.show_avatars) {
                Text(text = "Hide avatars")
            } else {
                Text(text = "Show avatars")
            }
        }, onClick = {
            set_enabled(false)
            Application.settings.show_avatars = !Application.settings.show_avatars
        })

        DropdownMenuItem(text = {
            Text(text = "Settings")
        }, onClick = {
            set_enabled(false)
            model.open_settings()
        })
    }
}
