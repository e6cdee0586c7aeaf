// Stand-in for the LiveKit Android SDK (io.livekit:livekit-android; its WebRTC is not served by
// the registry): a plain stand-in with no media. A room connects (state, events), keeps the local
// participant's microphone and camera flags, and has no remote participants.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalVideoTrackOptions

object LiveKit {
    fun create(appContext: Context, options: RoomOptions = RoomOptions(), overrides: LiveKitOverrides = LiveKitOverrides()): Room =
        Room(appContext, options, overrides)
}

data class RoomOptions(val videoTrackCaptureDefaults: LocalVideoTrackOptions? = null)

data class LiveKitOverrides(val audioOptions: AudioOptions? = null)

data class AudioOptions(
    val audioOutputType: AudioType? = null,
    val javaAudioDeviceModuleCustomizer: ((Any) -> Unit)? = null,
)

sealed class AudioType {
    class CallAudioType : AudioType()
    class MediaAudioType : AudioType()
}
