// Stand-in for LiveKit's audio output handler (io.livekit:livekit-android, not served): keeps the
// preferred device order; there is no audio routing here.
package io.livekit.android.audio

import com.twilio.audioswitch.AudioDevice

interface AudioHandler

class AudioSwitchHandler : AudioHandler {
    var preferredDeviceList: List<Class<out AudioDevice>> = emptyList()
        private set

    fun setPreferredDeviceList(devices: List<Class<out AudioDevice>>) {
        preferredDeviceList = devices
    }
}
