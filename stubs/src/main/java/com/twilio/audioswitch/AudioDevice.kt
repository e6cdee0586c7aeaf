// Stand-in for Twilio AudioSwitch's device types (com.twilio:audioswitch, not served by the
// registry), as LiveKit's audio handler takes them for the preferred output order.
package com.twilio.audioswitch

sealed class AudioDevice(val name: String) {
    class BluetoothHeadset(name: String = "Bluetooth") : AudioDevice(name)
    class WiredHeadset(name: String = "Wired Headset") : AudioDevice(name)
    class Earpiece(name: String = "Earpiece") : AudioDevice(name)
    class Speakerphone(name: String = "Speakerphone") : AudioDevice(name)
}
