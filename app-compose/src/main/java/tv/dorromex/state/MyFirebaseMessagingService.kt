/*
 * Handles Firebase Cloud Messaging callbacks: each new registration token is stored on the
 * application object, and each incoming message that carries a notification payload becomes a
 * system notification that opens MainActivity. Messages with only data produce nothing here.
 */
package tv.dorromex.state

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.graphics.toArgb
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import tv.dorromex.Application
import tv.dorromex.MainActivity
import tv.dorromex.R
import tv.dorromex.views.misc.Background

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // The token is written only inside the block passed to runtime.initialized, so when the
        // write happens depends on that method.
        Application.runtime.initialized {
            Application.application.fcm = token
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages without a notification payload are skipped, and `it` refers to that payload
        // below.
        message.notification?.also {
            val intent = Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP reuses a running MainActivity rather than stacking another.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // FLAG_ONE_SHOT lets the intent be sent only once.
            val pendingIntent: PendingIntent? = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
            )
            // Falls back to the inbox_notifications channel when the message names none.
            val notification = NotificationCompat.Builder(this, it.channelId ?: "inbox_notifications")
                .setSmallIcon(R.drawable.icon)
                .setColor(Background.toArgb())
                .setContentTitle(it.title)
                .setContentText(it.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
            // The notification is dropped without notice when POST_NOTIFICATIONS is not granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // The fixed id 202 makes each new notification replace the one still shown.
                NotificationManagerCompat.from(this)
                    .notify(202, notification.build())
            }
        }
    }
}
