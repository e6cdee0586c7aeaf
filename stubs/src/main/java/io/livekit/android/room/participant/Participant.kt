// Stand-in for LiveKit participants (io.livekit:livekit-android, not served): identities, the
// speaking flag and track publications by source; the local one keeps microphone/camera flags.
package io.livekit.android.room.participant

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

enum class ConnectionQuality { EXCELLENT, GOOD, POOR, LOST, UNKNOWN }

open class Participant(val identity: Identity?) {
    @JvmInline
    value class Identity(val value: String)

    var isSpeaking: Boolean = false
        protected set
    protected val publications = mutableMapOf<Track.Source, TrackPublication>()

    fun getTrackPublication(source: Track.Source): TrackPublication? = publications[source]
}

class RemoteParticipant(identity: Identity?) : Participant(identity)

class LocalParticipant(private val room: Room) : Participant(null) {
    var isMicrophoneEnabled = false
        private set
    var isCameraEnabled = false
        private set

    /**
     * Only sets the flag and returns true; unlike LiveKit, which publishes a microphone track,
     * nothing is published, so getTrackPublication stays null.
     */
    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean {
        isMicrophoneEnabled = enabled
        return true
    }

    suspend fun setCameraEnabled(enabled: Boolean): Boolean {
        isCameraEnabled = enabled
        return true
    }

    internal fun reset() {
        isMicrophoneEnabled = false
        isCameraEnabled = false
        isSpeaking = false
        publications.clear()
    }
}
