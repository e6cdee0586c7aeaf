/*
 * Shows a menu for one chat message that lets the user delete, edit or copy it, with Delete and
 * Edit hidden unless the checks below pass. Delete goes to the shared ChatViewModel and is
 * tracked, Edit is passed to the inbox of the existing TabFragment, and Copy puts text on the
 * clipboard. Every button closes the dialog afterwards. Unlike several sibling dialogs, it does
 * not show itself when constructed, so the caller must call show(), and that call runs onCreate.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.Fragments.TabFragment
import live.hearo.Model.chat.Chat
import live.hearo.Prefs.PrefsManager
import live.hearo.Prefs.Tracking
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogChatOptionBinding
import live.hearo.viewmodel.ChatViewModel
import live.hearo.viewmodel.JoinedEventViewModel

class ChatOptionDialog (private val chat: Chat):
    Dialog(MainActivity.mContext) {

    lateinit var binding: DialogChatOptionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogChatOptionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (window != null) {
            this.window!!.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(this.window)
        }

        // check if current user is event owner, chat sender or admin
        val isDeleteAllowed =
            JoinedEventViewModel.getEventData()?.owner == UserPrefs.getMyUserId() ||
                    chat.senderName == UserPrefs.getMyUserName() ||
                    (PrefsManager.getInstance().isAdmin() && UserPrefs.getMyUserData()?.isAdmin == true)
        // Edit leaves out the event-owner case that Delete allows, so an event owner who did not
        // send the message sees Delete but not Edit. The sender is matched by user name, not by
        // id. The admin path needs both admin flags to be true.
        val isEditAllowed = chat.senderName == UserPrefs.getMyUserName() ||
                (PrefsManager.getInstance().isAdmin() && UserPrefs.getMyUserData()?.isAdmin == true)

        binding.apply {
            deleteButton.visibility = if (isDeleteAllowed) View.VISIBLE else View.GONE
            editButton.visibility = if (isEditAllowed) View.VISIBLE else View.GONE

            // The "(Admin)" label depends only on the user-data flag, so it can appear even when
            // the PrefsManager admin flag is false.
            if (UserPrefs.getMyUserData()?.isAdmin == true)
                binding.deleteButton.text = MainActivity.mContext.getString(R.string.delete) + " (Admin)"

            // click listeners
            deleteButton.setOnClickListener {
                ChatViewModel.getInstance().deleteChat(chat)
                Tracking.sentTextMessage("delete")
                cancel()
            }

            editButton.setOnClickListener {
                // get fragment
                val fragment = HearoUtils.getExistingFragment(TabFragment::class.java)
                fragment?.inboxFragment?.editChat(chat)
                cancel()
            }

            copyButton.setOnClickListener {
                // Non-text chats skip the clipboard, but the dialog still closes.
                if (chat.chatType == Chat.ChatType.TEXT) {
                    val clipboardManager = MainActivity.mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val data = ClipData.newPlainText("Copied Text", chat.message.text)
                    clipboardManager.setPrimaryClip(data)
                }
                cancel()
            }
        }
    }

    override fun show() {
        if (this.window!=null) {
            // The window is non-focusable only while super.show() attaches it, and is made
            // focusable again right after, so it can take input once shown.
            this.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            this.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

}
