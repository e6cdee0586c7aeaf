/*
 * Builds and posts chat and inbox notifications that open MainActivity, and creates the channels
 * they post to. showNotification turns a Chat into preview text and a sender name and passes them
 * to showChatMessageNotification; showInboxNotification follows the same path with a different
 * intent action. Both posting paths return early when the user has notifications disabled, make
 * sure the chat message channel exists on Android O and later, and post only when
 * POST_NOTIFICATIONS is granted. createNotificationChannel sets up a separate default channel
 * whose id comes from a string resource, and both channels use the same default sound and audio
 * attributes.
 */
package live.hearo.Widgets

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlin.jvm.JvmStatic
import live.hearo.Activity.MainActivity
import live.hearo.Model.chat.Chat
import live.hearo.R
import live.hearo.Utils.AppLog
import live.hearo.Utils.AppUtil
import live.hearo.Utils.HearoUtils

object NotificationHelper {

    private fun showChatMessageNotification(context: Context, message: String?, title: String?, bundle: Bundle?) {
        // Uptime in milliseconds, truncated to Int, is both the notification id and the
        // PendingIntent request code, so each post gets its own PendingIntent instead of replacing
        // the extras of an earlier one. Example: an uptime of 3000000123 ms exceeds Int.MAX_VALUE
        // and wraps to -1294967173.
        val notificationId = SystemClock.uptimeMillis().toInt()
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return

        val intent = Intent(context, MainActivity::class.java).apply {
            // bundle!! throws if a caller passes null; showNotification always passes an empty
            // Bundle.
            putExtras(bundle!!)
            // The action is the only difference between this intent and the one built by
            // showInboxNotification.
            action = "OPEN_CHAT_PAGE"
        }
        // FLAG_IMMUTABLE is required when targeting Android 12 and later. FLAG_UPDATE_CURRENT
        // replaces the extras if a PendingIntent with the same request code already exists.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Calling createNotificationChannel again for an existing channel id does not reset its
        // importance or sound, so this runs on every post only to make sure the channel exists
        // before notify.
        createMessageNotificationChannel(context)

        val builder = NotificationCompat.Builder(context, "chat_message_notification_channel")
            .setSmallIcon(R.drawable.notification_icon)
            .setAutoCancel(true)
            .setContentText(message)
            .setContentTitle(title)
            .setVibrate(LongArray(0))
            .setSound(getDefaultUri())
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setColorized(true)
            .setColor(ContextCompat.getColor(context, R.color.notification_color))

        // If the permission is not granted, the post is skipped without telling the caller.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        }
    }

    fun showInboxNotification(context: Context, message: String?, title: String?, bundle: Bundle?) {
        val notificationId = SystemClock.uptimeMillis().toInt()
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return

        val intent = Intent(context, MainActivity::class.java).apply {
            putExtras(bundle!!)
            action = "OPEN_INBOX_PAGE"
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // This posts to the same chat message channel. Here the builder is made before the
        // channel, which still works because the channel only has to exist when notify runs.
        val builder = NotificationCompat.Builder(context, "chat_message_notification_channel")
            .setSmallIcon(R.drawable.notification_icon)
            .setAutoCancel(true)
            .setContentText(message)
            .setContentTitle(title)
            .setVibrate(LongArray(0))
            .setSound(getDefaultUri())
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setColorized(true)
            .setColor(ContextCompat.getColor(context, R.color.notification_color))

        createMessageNotificationChannel(context)

        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        }
    }

    private fun createMessageNotificationChannel(context: Context) {
        // Channels exist only from Android O; before that the sound, priority and vibration set on
        // the builder apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            val channelId = "chat_message_notification_channel"
            val channelName = "Chat Message"
            val importance = NotificationManager.IMPORTANCE_HIGH

            val channel = NotificationChannel(channelId, channelName, importance).apply {
                enableLights(true)
                enableVibration(true)
                setSound(getDefaultUri(), getAudioAttributes())
                lightColor = Color.WHITE
            }

            // getSystemService may return null, and then no channel is created.
            notificationManager?.createNotificationChannel(channel)
        }
    }

    @JvmStatic
    fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager = context.getSystemService(NotificationManager::class.java)
        val channelName = "Hearo Default Channel"
        // The id comes from a resource, so anything that posts to this default channel must use
        // the same default_notification_channel_id string.
        val channelId = context.getString(R.string.default_notification_channel_id)
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableLights(true)
            enableVibration(true)
            setSound(getDefaultUri(), getAudioAttributes())
            lightColor = Color.WHITE
        }

        notificationManager?.createNotificationChannel(channel)
    }

    private fun getDefaultUri(): Uri =
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    private fun getAudioAttributes(): AudioAttributes =
        AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

    @JvmStatic
    fun showNotification(chat: Chat) {
        AppLog.v("NotificationHelper ", chat)
        val name = HearoUtils.getUserWithoutTag(chat.senderName)
        // Only TEXT, SUGGESTION, FILE and IMAGE chats produce preview text, and FILE and IMAGE
        // share the sent_a_file string. Any other type gives null, and then nothing is posted.
        val messageInfo: String? = when {
            // A TEXT chat with a null message fails this branch and falls through to else, so it
            // posts nothing.
            chat.chatType === Chat.ChatType.TEXT && chat.message != null && chat.message!=null -> {
                AppUtil.getChatTextString(chat.message?.text, if (chat.message != null) chat.message!!.mentions?.users else null).toString()
            }
            chat.chatType === Chat.ChatType.SUGGESTION -> {
                (MainActivity.mContext as Context).getString(R.string.suggested_a_video)
            }
            chat.chatType === Chat.ChatType.FILE -> {
                (MainActivity.mContext as Context).getString(R.string.sent_a_file)
            }
            chat.chatType === Chat.ChatType.IMAGE -> {
                (MainActivity.mContext as Context).getString(R.string.sent_a_file)
            }
            else -> null
        }
        // The casts of MainActivity.mContext to Context throw if it is null.
        messageInfo?.let {
            showChatMessageNotification(
                context = MainActivity.mContext as Context,
                message = it,
                title = name,
                bundle = Bundle()
            )
        }
    }
}
