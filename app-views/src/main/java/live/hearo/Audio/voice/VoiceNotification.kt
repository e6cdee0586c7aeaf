/*
 * Builds the ongoing notification shown while a voice call runs. On Android O and later it first
 * registers a low-importance, silent, non-vibrating channel under a fixed id. It then builds a
 * notification whose tap opens MainActivity and whose single action sends a hangup intent to
 * VoiceService.
 */
package live.hearo.Audio.voice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import live.hearo.Activity.MainActivity
import live.hearo.R

object VoiceNotification {
    /**
     * The same id is used to create the channel and to build the notification, so on O and later
     * the notification is posted into this silent channel.
     */
    const val CAll_NOTIFICATION_CHANNEL_ID = "call_channel_one"

    fun getVoiceNotification(context: Context): Notification {
        val main_notif: Notification
        // NID is used only as the ticker text, not as the notification id; VoiceService passes its
        // own id to startForeground.
        val NID = 9009
        val notificationLargeIcon = R.drawable.notification_large_icon
        val notificationSmallIcon = R.drawable.ic_call_notification

        val notificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // Notification channels exist only from API 26, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CAll_NOTIFICATION_CHANNEL_ID,
                "Call Notification",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.lightColor = Color.WHITE
            // The null sound and disabled vibration keep the call notification from alerting when
            // it appears or is updated.
            notificationChannel.setSound(null, null)
            notificationChannel.lightColor = Color.WHITE
            notificationChannel.enableVibration(false)
            notificationChannel.enableLights(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // App main screen intent
        val contentIntent = PendingIntent.getActivity(
            context,
            99,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // hangup intent
        val hangupIntent = Intent(context, VoiceService::class.java)
        // VoiceService.onStartCommand compares the incoming action with this same string resource
        // to detect a hangup, so both sides must use it.
        hangupIntent.action = context.getString(R.string.notification_hangup)
        // Request code 98 differs from the 99 used for the content intent, so the two
        // PendingIntents stay distinct; FLAG_ONE_SHOT lets each be sent only once.
        val hangupPendingIntent = PendingIntent.getService(
            context,
            98,
            hangupIntent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val hangupAction = NotificationCompat.Action.Builder(
            R.drawable.ic_call_end,
            context.getString(R.string.notification_hangup),
            hangupPendingIntent
        ).build()


        val largeIconBitmap = BitmapFactory.decodeResource(
            context.resources,
            notificationLargeIcon
        )
        val colorValue = ContextCompat.getColor(context, R.color.colorPrimary)

        // setOngoing(true) keeps the user from swiping the notification away while the call is
        // active.
        val builder = NotificationCompat.Builder(
            context,
            CAll_NOTIFICATION_CHANNEL_ID
        )
            .setContentTitle(context.getString(R.string.app_name))
            .setOngoing(true)

            .setLargeIcon(largeIconBitmap)
            .setColorized(false)
            .setColor(colorValue)
            .setColorized(false)
            .setContentText(context.getString(R.string.notification_content))
            .setSmallIcon(notificationSmallIcon)
            .setContentIntent(contentIntent)
            .setTicker(NID.toString())
            .addAction(hangupAction)


        main_notif = builder.build()
        return main_notif
    }
}
