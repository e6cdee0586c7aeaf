/*
 * Drives the voice and video chat for a party through one LiveKit room, and exposes its state as
 * Compose-observable fields. Microphone and camera toggles pass through permission checks, a
 * permission request or an error message before they change the `microphone` and `camera` flags.
 * Those flags reach the room only through `refreshMicrophone` and `refreshCamera`, which act only
 * once the room is connected. `connect` resets the previous session, sets the starting mute state
 * and connects on the IO scope. Room events are collected on the main thread and rebuild the users
 * and videos maps, while two observers follow the app's foreground state and the party's joined
 * state.
 */
package tv.dorromex.state

import android.Manifest
import androidx.core.app.ActivityCompat
import android.content.pm.PackageManager
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.reference.V8ValueObject
import com.twilio.audioswitch.AudioDevice
import io.livekit.android.AudioOptions
import io.livekit.android.AudioType
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoCaptureParameter
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds
import tv.dorromex.Application
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.util.improvedErrorMessage
import tv.dorromex.startForegroundService
import tv.dorromex.stopForegroundService

class VoiceStateNative(value: V8ValueObject): VoiceState(value), VoiceState.Native {
    /**
     * Maps user id to that user's unmuted camera track, or null. `onUpdateUsers` replaces the
     * whole map rather than editing it, so Compose sees a new value.
     */
    var videos: Map<String, VideoTrack?> by mutableStateOf(mapOf())

    /**
     * Local camera capture defaults to 120x120 at up to 30 fps, and audio output uses the call
     * audio type.
     */
    val room = LiveKit.create(Application.context, RoomOptions(
        videoTrackCaptureDefaults = LocalVideoTrackOptions(
            captureParams = VideoCaptureParameter(
            width = 120,
            height = 120,
            maxFps = 30,
        )
        ),
    ), LiveKitOverrides(
        audioOptions = AudioOptions(
            audioOutputType = AudioType.CallAudioType(),
            javaAudioDeviceModuleCustomizer = {}
        )
    ))

    /**
     * Both flags have three states: null means unknown or not yet asked, and true means granted.
     * This class only ever assigns true; a false value is still handled by `unmute` and
     * `unmuteCamera` as a denial.
     */
    var recordPermission: Boolean? by mutableStateOf(null)
    var cameraPermission: Boolean? by mutableStateOf(null)

    val scope = MainScope()

    /**
     * Used only so that `room.connect` runs off the main thread.
     */
    val io_scope = CoroutineScope(Dispatchers.IO)

    init {
        room.audioHandler.apply {
            // The cast throws at construction if the room's audio handler is not an
            // `AudioSwitchHandler`. The list gives the output preference order, from Bluetooth
            // headset first down to earpiece last.
            this as AudioSwitchHandler
            this.setPreferredDeviceList(listOf(
                AudioDevice.BluetoothHeadset::class.java,
                AudioDevice.WiredHeadset::class.java,
                AudioDevice.Speakerphone::class.java,
                AudioDevice.Earpiece::class.java,
            ))
        }
    }

    init {
        // Runs whenever the app is not backgrounded, so a permission granted from the system
        // dialog or settings is picked up on return. Because it only sets true, a revoked
        // permission leaves the flag unchanged.
        scope.sink({ Application.state.backgrounded }) { backgrounded ->
            if (!backgrounded) {
                if (ContextCompat.checkSelfPermission(Application.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    recordPermission = true
                }

                if (ContextCompat.checkSelfPermission(Application.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    cameraPermission = true
                }
            }
        }
    }

    init {
        // Starts the foreground service one second after joining, and only if the party is still
        // joined after the delay. Leaving stops it at once.
        scope.sink({ Application.party.joined }, false) {
            println("Voice Service: $it")

            if (it) {
                scope.launch {
                    delay(1.seconds)

                    if (Application.party.joined) {
                        Application.context.startForegroundService()
                    }
                }
            }
            else {
                Application.context.stopForegroundService()
            }
        }
    }

    fun refreshMicrophone() {
        // Does nothing while permission is missing or the room is not connected. The `Connected`
        // event handler calls this again, so a state chosen before connecting is applied at that
        // point.
        if (this.recordPermission == true && this.room.state == Room.State.CONNECTED) {
            scope.launch {
                room.localParticipant.setMicrophoneEnabled(microphone)
            }
        }
    }

    fun refreshCamera() {
        if (this.cameraPermission == true && this.room.state == Room.State.CONNECTED) {
            scope.launch {
                room.localParticipant.setCameraEnabled(camera)
            }
        }
    }

    /**
     * A null `voice` means the party has no voice chat, so an error is shown and nothing changes.
     */
    override fun toggleMicrophone() {
        if (this.voice == null) {
            Application.application.display_error("This party has Voice Chat disabled.")

            return
        }

        if (microphone) {
            mute()
        }
        else {
            unmute()
        }
    }

    @Throws(JavetException::class)
    override fun toggleCamera() {
        if (this.voice == null) {
            Application.application.display_error("This party has Voice Chat disabled.")

            return
        }

        if (camera) {
            muteCamera()
        }
        else {
            unmuteCamera()
        }
    }

    override fun unmute() {
        unmute(true)
    }

    /**
     * `explicit` is false only when `connect` calls it. In that case the microphone stays on only
     * if it was already on, and no permission dialog or denial callback is triggered. For example,
     * with recordPermission null and explicit false, the microphone becomes false silently.
     */
    fun unmute(explicit: Boolean = true) {
        if (this.recordPermission == true) {
            if (explicit || this.microphone) {
                microphone = true

                refreshMicrophone()
            }

            // Runs whenever permission is granted, even if the microphone state did not change.
            microphone_permission_granted(true)
        }
        else if (this.recordPermission == false) {
            microphone = false

            if (explicit) {
                microphone_permission_denied()
            }
        }
        else {
            microphone = false

            if (explicit) {
                // Nothing in this class reacts to the request result directly. `recordPermission`
                // turns true only through the foreground permission re-check.
                ActivityCompat.requestPermissions(Application.activity, arrayOf(Manifest.permission.RECORD_AUDIO), 23)
            }
        }
    }

    override fun mute() {
        microphone = false

        refreshMicrophone()
    }

    @Throws(JavetException::class)
    override fun unmuteCamera() {
        // The camera may be turned on only when the party has the `premium_party` entitlement.
        // Otherwise it is forced off and refreshed, so any published camera is disabled too.
        if (Application.party.entitlements?.premium_party == true) {
            if (this.cameraPermission == true) {
                camera = true

                refreshCamera()

                camera_permission_granted()
            }
            else if (this.cameraPermission == false) {
                camera = false

                camera_permission_denied()
            }
            else {
                camera = false

                ActivityCompat.requestPermissions(Application.activity, arrayOf(Manifest.permission.CAMERA), 24)
            }
        }
        else {
            camera = false

            refreshCamera()

            unmute_camera_not_premium()
        }
    }

    @Throws(JavetException::class)
    override fun muteCamera() {
        camera = false

        refreshCamera()
    }

    /**
     * Stops the foreground service and the room, then clears the voice, error and users. The
     * `videos` map is left as it is.
     */
    fun clear() {
        Application.context.stopForegroundService()

        this.room.disconnect()
        this.voice = null
        this.error = null
        this.users = mapOf()
    }

    // Falls back to the current error when none is given
    fun onDisconnected(error: Throwable?) {
        // A disconnect that has no error keeps the earlier one. For example, an error stored by
        // `FailedToConnect` survives a following `Disconnected(null)`.
        this.error = error?.AppError() ?: this.error
        this.users = mapOf()

        Log.d("voice", "Disconnected from voice")
    }

    @Throws(JavetException::class)
    override fun connect(voice: Voice?) {
        // The old session is cleared before the new voice is stored, so a null voice leaves
        // everything disconnected.
        clear()

        this.voice = voice

        if (voice == null) {
            return
        }

        val handler = CoroutineExceptionHandler { _, throwable ->
            Log.e("voice", throwable.toString())

            Application.application.display_error(throwable.localizedMessage ?: throwable.toString())
        }

        // These calls run before the room connects, so they only set the flags. The tracks are
        // actually enabled when the `Connected` event arrives.
        if (voice.mute == true) {
            mute()
        }
        else {
            unmute(false)
        }

        // The camera always starts off for a new connection.
        muteCamera()

        // Failures while connecting are logged and shown to the user through the handler, rather
        // than being thrown from `connect`.
        io_scope.launch(handler) {
            room.disconnect()

            room.connect(voice.websocket, voice.token)

            Log.d("voice", "Connected to voice")
        }
    }

    init {
        // Collects room events for the lifetime of this object, on the main thread where the
        // Compose state is also written.
        MainScope().launch {
            room.events.events.collect {
                Log.d("voice", it.toString())

                // On connect, the pending microphone and camera flags are pushed to the room now
                // that the refresh guards can pass.
                if (it is RoomEvent.Connected) {
                    this@VoiceStateNative.refreshMicrophone()
                    this@VoiceStateNative.refreshCamera()

                    onUpdateUsers()
                }

                else if (it is RoomEvent.TrackPublished) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.TrackUnpublished) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.TrackSubscribed) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.TrackUnsubscribed) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.TrackMuted) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.TrackUnmuted) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.ActiveSpeakersChanged) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.FailedToConnect) {
                    // Stores a readable error but leaves the users map as it is.
                    this@VoiceStateNative.error = AppError(it.error.improvedErrorMessage())
                }

                else if (it is RoomEvent.Disconnected) {
                    onDisconnected(it.error)
                }

                else if (it is RoomEvent.Reconnected) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.ParticipantConnected) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.ParticipantDisconnected) {
                    onUpdateUsers()
                }

                else if (it is RoomEvent.ConnectionQualityChanged) {
                    // Connection quality is only logged and does not affect state.
                    Log.d("voice", "Quality ${it.quality.name}")
                }
            }
        }
    }

    /**
     * Rebuilds both maps from scratch using the remote participants and then the local one. A
     * camera counts only if its publication exists, is not muted and its track is a `VideoTrack`.
     * A participant without an identity is stored under the empty-string key, so several of them
     * overwrite each other.
     */
    fun onUpdateUsers() {
        this.cameraPermission

        val users_ = mutableMapOf<String, VoiceUser>()

        val videos_ = mutableMapOf<String, VideoTrack?>()

        room.remoteParticipants.values.forEach {
            val camera = (it.getTrackPublication(Track.Source.CAMERA)?.takeUnless { it.muted }?.track as? VideoTrack)
            val id = it.identity?.value ?: ""

            users_[id] = VoiceUser(
                uid = id,
                speaking = it.isSpeaking,
                video = camera != null,
            )

            videos_[id] = camera
        }

        // The local entry is written last under the application uid, so it replaces any remote
        // entry with the same id.
        run {
            val camera = (room.localParticipant.getTrackPublication(Track.Source.CAMERA)?.takeUnless { it.muted }?.track as? VideoTrack)
            val id = Application.application.uid

            users_[id] = VoiceUser(
                uid = id,
                speaking = room.localParticipant.isSpeaking,
                video = camera != null,
            )

            videos_[id] = camera
        }

        println("updated users $users_")

        this.users = users_
        this.videos = videos_
    }
}
