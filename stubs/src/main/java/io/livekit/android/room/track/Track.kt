// Stand-in for LiveKit tracks (io.livekit:livekit-android, not served): types and capture options
// only; no media is captured or played.
package io.livekit.android.room.track

open class Track(val name: String) {
    enum class Source { CAMERA, MICROPHONE, SCREEN_SHARE, UNKNOWN }
}

open class VideoTrack(name: String) : Track(name)

class TrackPublication(val track: Track?, val muted: Boolean)

data class VideoCaptureParameter(val width: Int, val height: Int, val maxFps: Int)

data class LocalVideoTrackOptions(val captureParams: VideoCaptureParameter? = null)
