package tv.dorromex

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import tv.dorromex.state.DeviceState

/**
 * Keeps the app in the foreground while the user is in a party's voice chat, with an ongoing
 * notification in the voice channel.
 */
class VoiceService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, DeviceState.VOICE_CHANNEL)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle("Voice Connected")
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        return START_NOT_STICKY
    }

    companion object {
        const val NOTIFICATION_ID = 303
    }
}

/** Starts the voice foreground service (VoiceStateNative, on joining a party). */
fun Context.startForegroundService() {
    startForegroundService(Intent(this, VoiceService::class.java))
}

/** Stops the voice foreground service (on leaving a party or hanging up). */
fun Context.stopForegroundService() {
    stopService(Intent(this, VoiceService::class.java))
}
