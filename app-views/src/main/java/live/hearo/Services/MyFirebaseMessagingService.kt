/*
 * Receives push messages and refreshed tokens for the app. For a logged-in user, a message that
 * carries a notification payload is marked read through InviteViewModel, using the id from its
 * metadata JSON, and then shown as an inbox notification. When the app has a live context and
 * TabFragment is in the foreground, nothing is shown. Any exception along the way is printed and
 * then swallowed. The companion names the channel ids the app keeps and deletes every other
 * channel.
 */
package live.hearo.Services

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser

import kotlin.jvm.JvmStatic

import live.hearo.Fragments.TabFragment
import live.hearo.Prefs.PrefsManager
import live.hearo.R
import live.hearo.Utils.AppLog
import live.hearo.Utils.HearoUtils
import live.hearo.Widgets.NotificationHelper
import live.hearo.viewmodel.InviteViewModel

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLog.v("FCM", "onMessageReceived ", remoteMessage)

        val prefObj = PrefsManager()

        if (prefObj.isLoggedIn()) {
            try {
                // A data-only message has no notification payload, so it returns here and never
                // reaches super.onMessageReceived.
                val theNotification = remoteMessage.notification ?: return

                // The comparison with false holds when getContext() returns null or isDestroyed is
                // true, so the message is treated as arriving with no live UI.
                if (HearoUtils.getContext()?.isDestroyed != false) {
                    callReadApi(remoteMessage.data["metadata"])
                    NotificationHelper.showInboxNotification(this, theNotification.body, theNotification.title, Bundle())
                } else {
                    val tabFrag = HearoUtils.getExistingFragment(TabFragment::class.java)
                    // If TabFragment exists and is in the foreground, both branches are skipped:
                    // the message is neither marked read nor shown.
                    if (tabFrag == null || !tabFrag.isForeground) {
                        val metaD = remoteMessage.data["metadata"]
                        AppLog.v("FCM", "MyFirebaseMessagingService ", remoteMessage)
                        callReadApi(metaD)
                        NotificationHelper.showInboxNotification(this, theNotification.body, theNotification.title, Bundle())
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        super.onMessageReceived(remoteMessage)
    }

    /**
     * Null metadata is skipped. Malformed JSON or a missing "id" throws up to the catch in
     * onMessageReceived, so the notification is not shown either.
     */
    private fun callReadApi(dataJson: String?) {
        if (dataJson != null) {
            val json = JsonParser.parseString(dataJson).asJsonObject
            val notificationId = json.get("id").asString
            val inviteViewModel = InviteViewModel.getInstance()
            inviteViewModel.markAsRead(notificationId)
        }
    }

    override fun onNewToken(token: String) {
        FirebaseDevice.sendRegistrationToServer(token)
        super.onNewToken(token)
    }

    companion object {
        // notification Channel IDs
        const val MESSAGE_NOTIFICATION_CHANNEL_ID = "chat_message_notification_channel"
        const val OTHER_NOTIFICATION_CHANNEL_ID = "other_channel_one"
        const val INVITE_NOTIFICATION_CHANNEL_ID = "invite_channel_one"
        const val CAll_NOTIFICATION_CHANNEL_ID = "call_channel_one"

        // ================Old Channel IDs managed here
        @JvmStatic
        fun deleteNotificationIds(context: Context) {
            // Get the NotificationManager
            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            // Check if notification channels are supported
            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannels = notificationManager.notificationChannels
                for (i in notificationChannels.indices) {
                    // A channel survives only if its id is one of the four constants or the
                    // default id from resources. Every other existing channel is deleted.
                    if (notificationChannels[i].id != INVITE_NOTIFICATION_CHANNEL_ID
                            && notificationChannels[i].id != OTHER_NOTIFICATION_CHANNEL_ID
                            && notificationChannels[i].id != MESSAGE_NOTIFICATION_CHANNEL_ID
                            && notificationChannels[i].id != CAll_NOTIFICATION_CHANNEL_ID
                            && notificationChannels[i].id != context.getString(R.string.default_notification_channel_id)) {
                        // Any channel not in the list above is deleted
                        notificationManager.deleteNotificationChannel(notificationChannels[i].id)
                    }
                }
            }
        }
    }
}
