/*
 * Creates three notification channels whenever a DeviceState is constructed, then hands
 * Application.runtime.initialized a block that fetches the Firebase Cloud Messaging token and
 * stores it on the application.
 */
package tv.dorromex.state

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await
import tv.dorromex.Application

class DeviceState {
  companion object {
    /**
     * These strings are the channel ids, so a notification must name one of them to be shown in
     * that channel.
     */
    const val INVITE_CHANNEL = "inbox_notifications"
    const val CHAT_CHANNEL = "chat_notifications"
    const val VOICE_CHANNEL = "voice_notifications"
  }

  init {
    val notificationManager = NotificationManagerCompat.from(Application.context)

    /** Notification Channels */
    notificationManager.createNotificationChannel(
      NotificationChannelCompat
        .Builder(INVITE_CHANNEL, NotificationManagerCompat.IMPORTANCE_HIGH)
        .setName("Inbox & Invites")
        .build()
    )
    notificationManager.createNotificationChannel(
      NotificationChannelCompat
        .Builder(CHAT_CHANNEL, NotificationManagerCompat.IMPORTANCE_HIGH)
        .setName("Messages")
        .build()
    )
    // Unlike the two high-importance channels above, voice uses default importance with vibration
    // turned off.
    notificationManager.createNotificationChannel(
      NotificationChannelCompat
        .Builder(VOICE_CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
        .setName("Voice Connected")
        .setVibrationEnabled(false)
        .build()
    )


    /** Fetch FCM token */
    Application.runtime.initialized {
      try {
        // await suspends until the token task finishes; if it fails, the catch logs it and fcm
        // keeps its earlier value.
        Application.application.fcm = FirebaseMessaging.getInstance().token.await()
      } catch (e: Exception) {
        println("failed to get fcm $e")
      }
    }
  }
}
