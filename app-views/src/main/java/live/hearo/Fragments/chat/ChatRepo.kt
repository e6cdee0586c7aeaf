package live.hearo.Fragments.chat

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import live.hearo.App.HearoApp
import live.hearo.Audio.HearoCall
import live.hearo.Model.chat.Chat
import live.hearo.Model.chat.ChatMessage
import live.hearo.Model.user.UserData
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.AppLog
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JSON
import live.hearo.handler.EventListener
import live.hearo.network.retrofit.MakeConnection
import live.hearo.viewmodel.JoinedEventViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Chat of the joined event: each message is stored through the API (POST, PUT, DELETE
 * /chat/{eventId}) and, once stored, sent live to the party as a control message of the voice link,
 * {"type":"message","action":"create|delete","eventId":…,"message":{…}}, which TabFragment
 * parses on the other clients.
 */
class ChatRepo private constructor() {

    companion object {
        private var instance: ChatRepo? = null

        @Synchronized
        fun getInstance(): ChatRepo {
            if (instance == null) instance = ChatRepo()
            return instance!!
        }
    }

    fun sendChat(message: ChatMessage) {
        val eventId = prepare(message) ?: return
        execute(HearoApp.getApiClient().sendChat(eventId, message)) {
            sendControlMessage(eventId, Chat.ACTION_CREATE, message)
        }
    }

    fun editChat(message: ChatMessage) {
        val eventId = prepare(message) ?: return
        execute(HearoApp.getApiClient().editChat(eventId, message.id, message)) {
            sendControlMessage(eventId, Chat.ACTION_CREATE, message)
        }
    }

    /**
     * The other clients get the message id with no text, which their ChatViewModel takes as a
     * deletion.
     */
    fun deleteChat(message: ChatMessage) {
        val eventId = JoinedEventViewModel.getEventData()?.id ?: return
        execute(HearoApp.getApiClient().deleteChat(eventId, message.id, message)) {
            val deleted = ChatMessage()
            deleted.setUuid(message.id)
            deleted.userId = message.userId
            deleted.eventId = eventId
            sendControlMessage(eventId, Chat.ACTION_DELETE, deleted)
        }
    }

    /**
     * Fetches each user by id; the listener gets the users found, or null when the lookup fails.
     */
    fun getUserList(userIds: ArrayList<String>, listener: EventListener) {
        Observable.fromIterable(userIds)
            .concatMap { id -> HearoApp.getApiClient().getUser(id) }
            .filter { it.data != null }
            .map { it.data }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list: List<UserData> -> listener.onEvent(list) },
                { e -> AppLog.v("ChatRepo.getUserList $e"); listener.onEvent(null) })
    }

    private fun prepare(message: ChatMessage): String? {
        val eventId = JoinedEventViewModel.getEventData()?.id ?: return null
        message.eventId = eventId
        if (message.userId == null) message.userId = UserPrefs.getMyUserId()
        return eventId
    }

    private fun sendControlMessage(eventId: String, action: String, message: ChatMessage) {
        val chat = Chat()
        chat.type = Chat.TYPE_MESSAGE
        chat.action = action
        chat.eventId = eventId
        chat.message = message
        HearoCall.getInstance().sendControlMessage(JSON.stringify(chat))
    }

    /** The party gets the live message ([stored]) only once the API has stored the change. */
    private fun execute(call: Call<Any>, stored: () -> Unit) {
        MakeConnection.execute(call, object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                AppLog.v("ChatRepo ${call.request().method} ${response.code()}")
                if (response.isSuccessful) stored()
                else HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.some_error_occured))
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                AppLog.v("ChatRepo ${call.request().method} failed $t")
            }
        })
    }
}
