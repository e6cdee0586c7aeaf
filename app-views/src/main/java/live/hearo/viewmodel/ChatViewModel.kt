package live.hearo.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import live.hearo.Activity.MainActivity
import live.hearo.Adapter.JoinedUserAdapter
import live.hearo.App.HearoApp
import live.hearo.Fragments.chat.ChatRepo
import live.hearo.Model.chat.Chat
import live.hearo.Model.chat.ChatMessage
import live.hearo.Model.chat.ChatModel
import live.hearo.Model.user.UserData
import live.hearo.Prefs.UserPrefs
import live.hearo.Utils.AppLog
import live.hearo.handler.EventListener
import live.hearo.network.retrofit.MakeConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the chat messages of the joined event, newest at index 0, plus a flag for unread messages
 * from other users.
 */
class ChatViewModel : ViewModel() {

    private var mutableChatList: MutableLiveData<List<Chat>> = MutableLiveData()
    private var mutableNewChat: MutableLiveData<Chat?> = MutableLiveData()
    private var mutableIsNewChatAvailable: MutableLiveData<Boolean> = MutableLiveData()
    val chatList: LiveData<List<Chat>> = mutableChatList
    val newChat: LiveData<Chat?> = mutableNewChat
    val isNewChatAvailable: LiveData<Boolean> = mutableIsNewChatAvailable
    val chatUserList = ArrayList<UserData>()


    fun getChatHistory() {
        // Does nothing without joined event data or for events that are not community events.
        val eventData = JoinedEventViewModel.getEventData() ?: return
        if (!eventData.isCommunityEvent) return
        MakeConnection.execute(HearoApp.getApiClient().getChatHistory(eventData.id),
            object : Callback<ChatModel> {
                override fun onResponse(call: Call<ChatModel>, response: Response<ChatModel>) {
                    if (response.isSuccessful) {
                        val chatModel = response.body()
                        val dataList = chatModel?.data
                        // addToNewChat inserts each message at index 0, so the last one added ends
                        // up first. Reversing first keeps the server's order: [a,b,c] reversed is
                        // [c,b,a], and prepending c, b, a gives [a,b,c].
                        dataList?.reverse()
                        val userIdList = mutableListOf<String>()
                        dataList?.forEach {
                            userIdList.add(it.userId)
                        }
                        // Each sender is requested once, however many messages they sent.
                        val uniqueList = ArrayList(userIdList.distinct())
                        ChatRepo.getInstance().getUserList(uniqueList, object : EventListener {
                            override fun onEvent(e: Any?) {
                                // A null result still adds the messages; their senders are just
                                // not cached.
                                if (e != null) {
                                    val userList = e as List<UserData>
                                    chatUserList.addAll(userList.toMutableList())
                                }
                                // Messages are added only after the user lookup returns, so
                                // getUserData can resolve senders from chatUserList.
                                dataList?.forEach {
                                    val chat = Chat()
                                    chat.setType("message")
                                    chat.setMessage(it)
                                    addNewChat(chat)
                                }
                            }
                        })
                        AppLog.v(dataList.toString())
                    }
                }

                override fun onFailure(call: Call<ChatModel>, t: Throwable) {

                }

            })
    }

    /**
     * Matches by message id and is false while the list has never been set.
     */
    fun isChatAlreadyAvailable(chat: Chat): Boolean {
        return if (mutableChatList.value != null) {
            val findItem = mutableChatList.value?.find { it.message.id.equals(chat.message.id) }
            findItem != null
        } else false
    }


    fun addNewChat(chat: Chat) {
        if (chat.type != null && chat.type.equals("message")) {
            // A message with no text and no attachments is treated as a deletion of that id.
            if (chat.message.text == null && (chat.message.attachments == null || chat.message.attachments!!.size <= 0)) {
                chat.action = "delete"
                deleteFromList(chat)
            } else {
                addToNewChat(chat)
                // Only messages from a known sender other than the current user raise the unread
                // flag.
                if (chat.senderName != null && chat.senderName != UserPrefs.getMyUserName()) {
                    setHasNewChat(true)
                }
            }
        }
    }


    fun setHasNewChat(value: Boolean) {
        mutableIsNewChatAvailable.value = value
    }

    // Replaces an existing message with the same id, otherwise prepends it as a new chat
    private fun addToNewChat(chat: Chat) {
        // A new list is built so observers receive a new value. LiveData requires setValue on the
        // main thread.
        val mutChatList = mutableChatList.value?.toMutableList() ?: mutableListOf()
        val existingIndex = mutChatList.indexOfFirst { it.message.id.equals(chat.message.id) }
        // A known id is replaced in place and does not post to newChat.
        if (existingIndex != -1) {
            mutChatList.removeAt(existingIndex)
            mutChatList.add(existingIndex, chat)
            mutableChatList.value = mutChatList
        } else {
            mutChatList.add(0, chat)
            mutableChatList.value = mutChatList
            mutableNewChat.value = chat
        }
    }


    fun clearChats() {
        mutableChatList.value = ArrayList()
    }


    fun deleteChat(chat: Chat) {
        if (chat.type == "message") {
            val newChat = Chat()
            newChat.message = ChatMessage()
            newChat.message.text = null
            newChat.message.uuid = chat.message.id
            newChat.type = "message"
            newChat.action = "delete"
            ChatRepo.getInstance().deleteChat(chat.message)
            // The local list is updated right after the message is passed to ChatRepo, without
            // waiting for a result.
            deleteFromList(newChat)
        }
    }

    public fun deleteFromList(chat: Chat) {
        if (chat.action == "delete") {
            val currentList = mutableChatList.value
            val msgId = chat.message.id
            if (currentList != null) {
                mutableChatList.value = currentList.filter { msgId != it.message.id }
            }
        }
    }

    /**
     * Lookup order is the current user, then the adapter's cache keyed by sender name, then users
     * fetched with the history. The result is null if none match.
     */
    fun getUserData(chat: Chat): UserData? {
        if (UserPrefs.getMyUserData() != null) {
            if (chat.senderName != null && chat.senderName == UserPrefs.getMyUserData().username) {
                return UserPrefs.getMyUserData()
            }
        }
        val data = JoinedUserAdapter.getInstance().mUserSavedList.get(chat.senderName)
        if (data != null) {
            return data
        } else {
            return chatUserList.find { chat.message.userId == it.id }
        }
    }


    companion object {
        /**
         * Scoped to MainActivity.mContext, so callers share one instance while that activity's
         * store lives.
         */
        fun getInstance(): ChatViewModel {
            return ViewModelProvider(MainActivity.mContext as ViewModelStoreOwner).get(
                ChatViewModel::class.java
            )
        }
    }
}
