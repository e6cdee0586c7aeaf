// Stand-in for LiveKit's Compose components (io.livekit:livekit-android-compose-components, not
// served): no video is decoded here, so a track shows as a plain tile with the track's name.
package io.livekit.android.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import io.livekit.android.room.Room
import io.livekit.android.room.track.VideoTrack

@Composable
fun VideoTrackView(videoTrack: VideoTrack?, modifier: Modifier = Modifier, room: Room? = null) {
    Box(modifier.background(Color(0xFF3C3E42)), contentAlignment = Alignment.Center) {
        Text(videoTrack?.name ?: "", color = Color.White, fontSize = 10.sp)
    }
}
