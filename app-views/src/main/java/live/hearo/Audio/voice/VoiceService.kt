/*
 * Runs a voice call inside an Android service that wraps one stadium.voice.Voice connection at a
 * time. In-process clients bind through LocalBinder and drive connectCall, disconnectCall and
 * reconnectCall. onCreate builds the connection, control-message and user listeners in setUpVoice,
 * so they exist before any connectCall passes them to Voice. Listener callbacks and backend
 * responses are republished to the rest of the app as EventBus posts, either MessageEvent strings
 * or MumbleUser objects. The hangup action, task removal and onDestroy all end in disconnectCall,
 * which closes the connection, drops foreground state and refreshes the audio mode.
 */
package live.hearo.Audio.voice

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder

import live.hearo.App.HearoApp
import live.hearo.Audio.PlayClip
import live.hearo.Model.ApiData
import live.hearo.Model.event.EventData
import live.hearo.Model.murmur.MurmurData
import live.hearo.Prefs.MessageEvent
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.AppLog
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JSON
import live.hearo.network.retrofit.MakeConnection

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import stadium.voice.User
import stadium.voice.Voice

class VoiceService : Service() {
    private val binder: IBinder = LocalBinder()

    /**
     * VoiceManager registers its broadcast receivers in onCreate, releases them in onDestroy, and
     * applies the audio mode on each connect, disconnect and onConnected.
     */
    private val voiceManager = VoiceManager(this)

    /**
     * voice is non-null only between connectCall and the next disconnectCall; showNotification and
     * eventMove check it before acting.
     */
    var voice: stadium.voice.Voice? = null
    private var usersListener: Voice.UsersListener? = null
    private var connectionListener: Voice.ConnectionListener? = null
    private var controlMessageListener: Voice.ControlMessageListener? = null
    var users: Voice.Users? = null

    /**
     * These hold the parameters of the last connectCall and are not cleared on disconnect, so
     * reconnectCall can reuse them and the hangup path can name the event.
     */
    var eventData: EventData? = null
    var murmurData: MurmurData? = null

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    inner class LocalBinder : Binder() {
        val service: VoiceService
            get() = this@VoiceService
    }

    /**
     * START_STICKY lets the system restart the service with a null intent, which the null checks
     * handle. A hangup passes eventData, so a "moved" control message is sent before the
     * connection closes.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val startMainActivity = (intent != null) && ((intent.action != null)
                && intent.action == getString(R.string.notification_hangup))
        if (startMainActivity) {
            this.disconnectCall(eventData)
            AppLog.v("MainActivity.Voice HangUP")
        }
        AppLog.v("MainActivity.Voice onStartCommand")
        return START_STICKY
    }

    /**
     * setUpVoice must run here; if connectCall ran before it, Voice would receive null listeners.
     */
    override fun onCreate() {
        super.onCreate()
        voiceManager.registerBroadcastReceivers(this)
        AppLog.v("MainActivity.Voice SERVICE onCreate")
        setUpVoice()
    }

    /**
     * When the user removes the app's task, the call is ended and the service stops itself.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        AppLog.v("MainActivity.Voice onTaskRemoved")
        disconnectCall(eventData)
        this.stopSelf()
    }

    override fun onDestroy() {
        voiceManager.unregisterBroadcastReceiver(this)
        AppLog.v("MainActivity.Voice onDestroy")
        disconnectCall(eventData)
    }

    /**
     * With show true but no connection, this falls through to the else branch and removes the
     * foreground notification instead.
     */
    fun showNotification(show: Boolean) {
        if (show && voice != null) {
            AppLog.v("MainActivity.Voice showNotification true")
            startForeground(
                200,
                VoiceNotification.getVoiceNotification(this)
            )
        } else {
            AppLog.v("MainActivity.Voice showNotification false")
            stopForeground(true)
        }
    }

    /**
     * Does nothing without stored murmurData. Otherwise it closes the current connection without a
     * "moved" message, then connects again with the stored data.
     */
    fun reconnectCall() {
        AppLog.v("MainActivity.Voice reconnectCall")
        if (murmurData != null) {
            disconnectCall(null)
            if ((murmurData != null) && (eventData != null)) {
                connectCall(murmurData!!, eventData!!)
            }
        }
    }

    /**
     * The parameters are stored before disconnectCall() runs, which closes any earlier connection
     * without sending a "moved" message because its eventData argument is null.
     */
    fun connectCall(murmurData: MurmurData, eventData: EventData) {
        this.murmurData = murmurData
        this.eventData = eventData
        disconnectCall()
        voice = Voice(this, Handler())
        voice!!.connect(
            connectionListener,
            murmurData.server,
            64738, murmurData.channel, murmurData.token, UserPrefs.getMyUserName()
        )
        if (voice != null) {
            voice!!.onControlMessage(controlMessageListener)
        }
        AppLog.v("MainActivity.Voice Connection to VOICE")
        // users holds the list returned by listen, or null if no connection exists.
        users = if ((voice != null)) voice!!.listen(usersListener) else null
        updateAudio()
    }

    /**
     * A "moved" message goes out only when both a connection and eventData exist. It is sent as
     * {"type":"user","action":"moved","eventId":id} before close, while the channel is still open.
     */
    fun disconnectCall(eventData: EventData? = null) {
        AppLog.v("MainActivity.Voice disconnectCall")
        if ((voice != null) && (eventData != null)) {
            val userMuteEvent: MutableMap<String?, Any?> = HashMap<String?, Any?>()
            userMuteEvent.put("type", "user")
            userMuteEvent.put("action", "moved")
            userMuteEvent.put("eventId", eventData.getId())
            if (voice != null) {
                voice!!.sendChannelControlMessage(JSONObject(userMuteEvent).toString())
            }
        }
        if (voice != null) {
            voice!!.close()
        }
        voice = null
        users = null
        // Foreground state is dropped on every disconnect, so a later call must call
        // showNotification(true) again.
        showNotification(false)
        updateAudio()
    }

    private fun updateAudio() {
        voiceManager.updateAudioMode()
    }

    private fun setUpVoice() {
        connectionListener = object : Voice.ConnectionListener {
            // After connecting, the audio mode is refreshed and eventMove reports the join to the
            // backend.
            override fun onConnected() {
                // Invoked when a connection has been made to the server
                AppLog.v("MainActivity.Voice onConnected")

                updateAudio()
                eventMove()
            }

            // on_disconnected is posted first with the raw error. A REJECTED error goes through
            // moderateDisconnect, which reconnects afterwards; any other error simply disconnects
            // without a "moved" message.
            override fun onDisconnected(error: String) {
                // Invoked when disconnected from the server
                AppLog.v("MainActivity.Voice onDisconnected ")
                AppLog.v("MainActivity.Voice onDisconnected $error")
                val errorType = VoiceErrorHandler.getErrorType(error)
                EventBus.getDefault().post(MessageEvent("on_disconnected", error))
                if (errorType == VoiceErrorHandler.ErrorType.REJECTED) {
                    moderateDisconnect()
                } else {
                    disconnectCall()
                }
            }
        }
        controlMessageListener =
            Voice.ControlMessageListener { controlMessage, json ->
                EventBus.getDefault().post(MessageEvent("on_control_message", controlMessage, json))

                AppLog.v("MainActivity.Voice ControlMessageListener " + controlMessage + "  " + json)
            }.also { controlMessageListener = it }
        // Adds and removals play an enter or leave clip and post a MessageEvent. Talk-state and
        // mute-state changes post a MumbleUser with type 1 or 2.
        usersListener = object : Voice.UsersListener {
            override fun onAdded(user: Long, index: Int) {
                AppLog.v("MainActivity.Voice onAdded " + User.Name(user))
                EventBus.getDefault().post(MessageEvent("user_add"))
                PlayClip.play(R.raw.enter)
            }

            override fun onRemoved(user: Long, index: Int) {
                PlayClip.play(R.raw.leave)
                AppLog.v("MainActivity.Voice onRemoved " + User.Name(user))
                EventBus.getDefault().post(MessageEvent("user_removed"))
            }

            override fun onUpdated() {
                AppLog.v("MainActivity.Voice onUpdated ")
                EventBus.getDefault().post(MessageEvent("user_update"))
            }

            override fun onTalkStateChanged(user: Long, index: Int) {
                EventBus.getDefault().post(MumbleUser(user, index, 1))
            }

            override fun onMuteStateChanged(user: Long, index: Int) {
                AppLog.v(
                    "MainActivity.Voice onMuteStateChanged " + User.Name(user) + " " + User.IsMuted(
                        user
                    )
                )
                EventBus.getDefault().post(
                    MumbleUser(user, index, 2)
                )
            }
        }.also { usersListener = it }
    }

    /**
     * Skipped if the connection was closed before onConnected got here. The event id may be null
     * when no eventData is stored.
     */
    private fun eventMove() {
        if (voice == null) return
        MakeConnection.execute(
            HearoApp.getApiClient().eventMove(eventData?.getId()),
            object : Callback<ApiData?> {
                override fun onFailure(call: Call<ApiData?>, t: Throwable) {
                    HearoUtils.showAlertBox(
                        HearoApp.getAppContext().getString(R.string.unable_to_join_party),
                        HearoApp.getAppContext().getString(R.string.internal_parsing_error)
                    )
                    AppLog.v("MainActivity.Voice eventMove.Response $t")
                }

                override fun onResponse(call: Call<ApiData?>, response: Response<ApiData?>) {
                    if (response.isSuccessful) {
                        val data = response.body()

                        // Success posts on_connected. A body with success false shows the server's
                        // message, and a non-2xx status is only logged.
                        if ((data != null) && data.success) {
                            AppLog.v("MainActivity.Voice eventMove.Response success")
                            EventBus.getDefault().post(MessageEvent("on_connected"))
                        } else {
                            if (data != null) {
                                HearoUtils.showAlertBox(
                                    HearoApp.getAppContext().getString(R.string.unable_to_join_party),
                                    data.message
                                )
                            }
                        }

                    }
                    AppLog.v("MainActivity.Voice eventMove.Response " + JSON.stringify(response.body()))
                }
            })
    }

    /**
     * Any HTTP response, including an error status, triggers reconnectCall. A network failure is
     * only logged, so the call stays disconnected.
     */
    private fun moderateDisconnect() {
        MakeConnection.execute(
            HearoApp.getApiClient().disconnect(),
            object : Callback<ApiData?> {
                override fun onFailure(call: Call<ApiData?>, t: Throwable) {
                    AppLog.v("MainActivity.Voice eventMove.Response $t")
                }

                override fun onResponse(call: Call<ApiData?>, response: Response<ApiData?>) {
                    reconnectCall()
                    AppLog.v("MainActivity.Voice eventMove.Response " + JSON.stringify(response.body()))
                }
            })
    }

    /**
     * type is 1 for a talk-state change and 2 for a mute-state change. user and index are passed
     * through from the users listener.
     */
    class MumbleUser(val user: Long, val index: Int, val type: Int)
}
