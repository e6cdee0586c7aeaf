// Stand-in for a LiveKit room (io.livekit:livekit-android, not served): no media and no server
// link. connect() checks its arguments, marks the room connected and emits Connected;
// disconnect() emits Disconnected. The local participant's microphone/camera flags are kept.
package io.livekit.android.room

import android.content.Context
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioHandler
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant

class Room(val context: Context, val options: RoomOptions, val overrides: LiveKitOverrides) {
    enum class State { CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING }

    var state: State = State.DISCONNECTED
        private set
    val audioHandler: AudioHandler = AudioSwitchHandler()
    val localParticipant = LocalParticipant(this)
    val remoteParticipants: Map<Participant.Identity, RemoteParticipant> = emptyMap()
    val events = EventListenable<RoomEvent>()

    suspend fun connect(url: String, token: String) {
        state = State.CONNECTING
        if (url.isBlank() || token.isBlank()) {
            state = State.DISCONNECTED
            val error = IllegalArgumentException("A LiveKit url and token are required")
            events.flow.emit(RoomEvent.FailedToConnect(this, error))
            throw error
        }
        state = State.CONNECTED
        events.flow.emit(RoomEvent.Connected(this))
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        state = State.DISCONNECTED
        localParticipant.reset()
        events.flow.tryEmit(RoomEvent.Disconnected(this, null))
    }
}
