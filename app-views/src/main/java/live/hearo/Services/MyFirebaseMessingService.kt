/*
 * Receives Firebase push events: a new token goes to FirebaseDevice.sendRegistrationToServer, and
 * a message carrying a notification payload, while logged in, makes the shared InviteViewModel
 * reload the inbox from the API. The companion's deleteNotificationIds removes stale notification
 * channels on Android O and later.
 */
package live.hearo.Services

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import live.hearo.Prefs.PrefsManager
import live.hearo.R
import live.hearo.viewmodel.InviteViewModel

class MyFirebaseMessingService : FirebaseMessagingService() {
    override fun onNewToken(s: String) {
        FirebaseDevice.sendRegistrationToServer(s)
        super.onNewToken(s)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Only logged-in users trigger the inbox reload, and any exception inside is printed and
        // swallowed, so the superclass call below still runs.
        if (PrefsManager().isLoggedIn()) {
            try {

                // Data-only messages have a null notification and do not reload the inbox.
                if (remoteMessage.notification != null) {
                    val inviteViewModel = InviteViewModel.getInstance()
                    inviteViewModel.loadInboxFromApi()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onMessageReceived(remoteMessage)
    }


    companion object {
        private const val INVITE_NOTIFICATION_CHANNEL_ID = "invite_channel_one"

        private const val OTHER_NOTIFICATION_CHANNEL_ID = "other_channel_one"

        /* Delete all notification channels except the app's known ones */
        @JvmStatic
        fun deleteNotificationIds(context: Context) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannels = notificationManager.notificationChannels
                for (i in mChannels.indices) {
                    // Four ids are kept: the two constants, the id from
                    // R.string.default_notification_channel_id and "call_channel_one"; every other
                    // channel is deleted.
                    if (mChannels[i].id != INVITE_NOTIFICATION_CHANNEL_ID
                        && mChannels[i].id != OTHER_NOTIFICATION_CHANNEL_ID
                        && mChannels[i].id != context.getString(R.string.default_notification_channel_id)
                        && mChannels[i].id != "call_channel_one"
                    ) {
                        notificationManager.deleteNotificationChannel(mChannels[i].id)
                    }
                }
            }
        }
    }
}
