// Stand-in for LiveKit's room events (io.livekit:livekit-android, not served).
package io.livekit.android.events

import io.livekit.android.room.Room
import io.livekit.android.room.participant.ConnectionQuality
import io.livekit.android.room.participant.Participant
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

sealed class RoomEvent(val room: Room) {
    class Connected(room: Room) : RoomEvent(room)
    class Reconnected(room: Room) : RoomEvent(room)
    class Disconnected(room: Room, val error: Exception?) : RoomEvent(room)
    class FailedToConnect(room: Room, val error: Throwable) : RoomEvent(room)
    class ParticipantConnected(room: Room, val participant: Participant) : RoomEvent(room)
    class ParticipantDisconnected(room: Room, val participant: Participant) : RoomEvent(room)
    class ActiveSpeakersChanged(room: Room, val speakers: List<Participant>) : RoomEvent(room)
    /**
     * Track events here carry only the participant; LiveKit's also carry the publication and, for
     * subscriptions, the track.
     */
    class TrackPublished(room: Room, val participant: Participant) : RoomEvent(room)
    class TrackUnpublished(room: Room, val participant: Participant) : RoomEvent(room)
    class TrackSubscribed(room: Room, val participant: Participant) : RoomEvent(room)
    class TrackUnsubscribed(room: Room, val participant: Participant) : RoomEvent(room)
    class TrackMuted(room: Room, val participant: Participant) : RoomEvent(room)
    class TrackUnmuted(room: Room, val participant: Participant) : RoomEvent(room)
    class ConnectionQualityChanged(room: Room, val participant: Participant, val quality: ConnectionQuality) : RoomEvent(room)
}

class EventListenable<T> {
    internal val flow = MutableSharedFlow<T>(extraBufferCapacity = 64)
    val events: SharedFlow<T> = flow.asSharedFlow()
}
