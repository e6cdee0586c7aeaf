/*
 * Routes call audio between the speaker, wired or USB headsets and Bluetooth SCO for the voice
 * session, and pauses or resumes that audio when audio focus changes. The context must be a
 * VoiceService, because routing and focus handling cast it to reach its voice object. A broadcast
 * receiver watches headset and SCO events and calls updateAudioMode when the combined headset
 * state flips. Focus is requested when the receivers are registered, so registerBroadcastReceivers
 * has to run before unregisterBroadcastReceiver.
 */
package live.hearo.Audio.voice

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

import androidx.core.content.ContextCompat

import live.hearo.Prefs.PrefsManager
import live.hearo.Utils.AppLog

class VoiceManager(val context: Context): AudioManager.OnAudioFocusChangeListener {
    /**
     * Holds the last combined wired-or-Bluetooth headset state. It starts false, so the first
     * broadcast seen with a headset attached triggers a routing update.
     */
    private var isHeadSetConnected = false
    /**
     * Set while audio focus is lost; it stops updateAudioMode from restarting audio until focus is
     * regained.
     */
    private var isPhoneCall = false
    /**
     * Kept from registerAudioChange so that focus can be abandoned on unregister.
     */
    private var audioManager: AudioManager? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    private val musicBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val headPhoneConnected = isBluetoothHeadsetConnected() || isHeadSetConnected(context)
            AppLog.v("MainActivity.Voice updateAudioMode BroadcastReceiver ${isBluetoothHeadsetConnected()}  \$${isHeadSetConnected(context)}")
            // Routing is redone only on a change, so repeated broadcasts for the same state do
            // nothing.
            if(isHeadSetConnected != headPhoneConnected){
                isHeadSetConnected = headPhoneConnected
                updateAudioMode()
            }
            // With no wired headset and a Bluetooth headset still connecting, SCO is started early
            // instead of waiting for the connected state.
            if(!isHeadSetConnected(context) && getBluetoothState() == BluetoothProfile.STATE_CONNECTING) {
                val audioManagerB = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManagerB.startBluetoothSco()
            }
        }
    }

    fun updateAudioMode() {
        try {
            val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            AppLog.v("MainActivity.Voice updateAudioMode CALLED")
            AppLog.v("updateAudioMode IN")
            // Routing applies only while a voice session exists; otherwise the mode is reset to
            // normal. A context that is not a VoiceService throws here and ends up in the catch
            // block.
            if ((context as VoiceService).voice != null && audioManager != null) {
                val prefsManager = PrefsManager()
                if (prefsManager.isAecEnabled())
                    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

                // The speakerphone is turned off whenever any headset is connected, and Bluetooth
                // SCO is then switched on or off to match the Bluetooth headset state.
                audioManager.isSpeakerphoneOn = !isHeadSetConnected
                AppLog.v("MainActivity.Voice updateAudioMode isHeadSetConnected $isHeadSetConnected")
                AppLog.v("MainActivity.Voice updateAudioMode isBluetoothScoOn ${isBluetoothHeadsetConnected()}")
                if (isBluetoothHeadsetConnected()) {
                    audioManager.isBluetoothScoOn = true
                    audioManager.startBluetoothSco()
                } else {
                    audioManager.stopBluetoothSco()
                    audioManager.isBluetoothScoOn = false
                }
                // Audio is restarted so that the new route takes effect, but not while focus is
                // lost.
                if(!isPhoneCall) {
                    context.voice?.restartAudio()
                }
            } else {
                audioManager?.mode = AudioManager.MODE_NORMAL
            }
            AppLog.v("updateAudioMode OUT")
        }catch(e: Exception) {
            e.printStackTrace()
            AppLog.v("updateAudioMode $e")
            AppLog.v("MainActivity.Voice updateAudioMode EXCEPTION $e")
            e.printStackTrace()
        }
    }

    private fun checkBluetoothPermission(): Boolean {
        // BLUETOOTH_CONNECT is a runtime permission only from Android S onward; below that the
        // check passes.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    private fun isBluetoothHeadsetConnected(): Boolean {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // True only when the adapter exists, is enabled and on, the permission is held, and the
        // HEADSET profile reports STATE_CONNECTED.
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled && checkBluetoothPermission()
                && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                && mBluetoothAdapter.state == BluetoothAdapter.STATE_ON)
    }

    private fun getBluetoothState(): Int {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Returns -1 when the adapter is missing or disabled or the permission is not held;
        // otherwise returns the HEADSET profile's connection state.
        return if (mBluetoothAdapter != null && checkBluetoothPermission()
            && mBluetoothAdapter.isEnabled) mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
        else -1
    }

    private fun isHeadSetConnected(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        if (audioManager != null) {
            val audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for (deviceInfo in audioDevices) {
                // Only wired headphones, wired headsets and USB headsets count here; Bluetooth is
                // checked separately.
                if (deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || deviceInfo.type == AudioDeviceInfo.TYPE_USB_HEADSET)
                    return true
            }
        }
        return false
    }

    fun registerBroadcastReceivers(context: Context) {
        val intentFilter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        // Registering also requests audio focus, so audioManager is set from this point on.
        context.registerReceiver(musicBroadcastReceiver,intentFilter)
        registerAudioChange(context)
    }

    fun unregisterBroadcastReceiver(context: Context) {
        context.unregisterReceiver(musicBroadcastReceiver)
        audioManager?.abandonAudioFocus(this)
    }

    private fun registerAudioChange(appContext: Context) {
        audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, focus is requested as a transient gain with media/music attributes
            // and delayed gain allowed, so the grant may arrive later through onAudioFocusChange.
            // Older versions request a permanent gain on the music stream.
            val focusRequestBuilder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            focusRequestBuilder.run {
                setAudioAttributes(audioAttributes.build())
                setWillPauseWhenDucked(false)
                setAcceptsDelayedFocusGain(true)
                setOnAudioFocusChangeListener(this@VoiceManager)
            }
            audioFocusRequest = focusRequestBuilder.build()

            audioManager?.requestAudioFocus(audioFocusRequest!!)
        } else {
            audioManager?.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Only full gain and full loss change state. Transient gains and any transient-loss values
        // fall through with no effect, so audio keeps running during them.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                isPhoneCall = false
                updateAudioMode()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Focus lost (e.g. a phone call): stop audio until focus returns
                isPhoneCall = true
                (context as VoiceService).voice?.stopAudio()
            }
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
            }
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
            }
        }
    }
}
