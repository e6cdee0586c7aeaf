/*
 * Offers to suggest the event's video in chat. Unlike onCreate-based dialogs, the layout and
 * buttons are set up in the init block, and the dialog shows itself at the end of construction.
 * Suggest builds a message carrying the video, sends it through ChatRepo, adds a local Chat to
 * ChatViewModel and closes.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.view.WindowManager
import live.hearo.Activity.MainActivity
import live.hearo.Fragments.chat.ChatRepo
import live.hearo.Model.chat.Attachments
import live.hearo.Model.chat.Chat
import live.hearo.Model.chat.ChatMessage
import live.hearo.Model.event.EventData
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.databinding.DialogSuggestVideoBinding
import live.hearo.viewmodel.ChatViewModel
import java.util.ArrayList
import java.util.UUID

class SuggestVideoDialog(private val eventData: EventData) : Dialog(MainActivity.mContext) {

    /**
     * This property must stay above the init block, because property initializers and init blocks
     * run in source order and init reads binding.
     */
    val binding: DialogSuggestVideoBinding = DialogSuggestVideoBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)

        window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)

            MainActivity.mContext.requestWindowFullScreen(window)
        }

        binding.closeButton.setOnClickListener {
            cancel()
        }

        binding.suggestButton.setOnClickListener {
            suggestClick()
        }

        show()
    }


    override fun show() {
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    private fun suggestClick() {
        sendDataToMumble(eventData)
        cancel()

    }

    private fun sendDataToMumble(eventData: EventData) {
        // Each suggestion gets a fresh random UUID and exactly one attachment of type "suggestion"
        // holding the event's video.
        val id = UUID.randomUUID().toString()
        var chat = Chat()
        chat.setType("message")
        var mMessage = ChatMessage()
        mMessage.setUuid(id)
        chat.setMessage(mMessage)
        val list: MutableList<Attachments> = ArrayList<Attachments>()
        val attachments = Attachments()
        attachments.type = "suggestion"
        attachments.video = eventData.video
        list.add(attachments)
        mMessage.setAttachments(list)
        ChatRepo.getInstance().sendChat(mMessage)
        // Only mMessage goes to ChatRepo; the sender name is set on the Chat wrapper, which only
        // ChatViewModel receives.
        chat.setSenderName(UserPrefs.getMyUserName())
        ChatViewModel.getInstance().addNewChat(chat)
    }
}
