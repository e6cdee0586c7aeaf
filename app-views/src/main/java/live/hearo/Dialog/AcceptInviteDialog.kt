/*
 * Turns an inbox invite into a dialog that shows itself when constructed. The inbox message
 * becomes the body text, and the sender's username, passed through HearoUtils.getUserWithoutTag,
 * becomes the title. The accept button closes the dialog and asks the existing TabFragment to load
 * the event the invite refers to.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.Fragments.TabFragment
import live.hearo.Model.inbox.InboxData
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JoinType
import live.hearo.databinding.DialogAcceptInviteBinding

class AcceptInviteDialog(inboxData : InboxData) : Dialog(MainActivity.mContext as Context) {
    lateinit var binding: DialogAcceptInviteBinding
    private var inboxData  :InboxData? = null

    init {
        this.inboxData = inboxData
        // Showing the dialog triggers onCreate, so the binding is inflated during construction and
        // the caller does not need to call show().
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogAcceptInviteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val win = this.window
        if (win != null) {
            // Set the background and full screen mode
            win.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext!!.requestWindowFullScreen(win)
        }
        binding.tvDescription.text = this.inboxData?.message?:""
        binding.tvTitle.text = HearoUtils.getUserWithoutTag(inboxData?.inboxMetaData?.user?.username)
        binding.acceptButton.setOnClickListener {
            this.cancel()
            val fragment = HearoUtils.getExistingFragment(TabFragment::class.java)
            // After the dialog closes, nothing more happens if no TabFragment exists or the inbox
            // item has no metadata.
            if (fragment != null && inboxData?.inboxMetaData != null) {
                // Only the metadata type "event_invitation" maps to INVITE; any other type, null
                // included, joins as JOIN_USER.
                val joinType = if(inboxData?.inboxMetaData?.type == "event_invitation"){
                    JoinType.INVITE
                }else{
                    JoinType.JOIN_USER
                }
                fragment.retriveEventData(inboxData?.inboxMetaData?.eventId, joinType)
            }
        }
    }

    override fun show() {
        val win = this.window
        if (win != null) {
            // show the dialog without taking focus
            win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            // make the window focusable again
            win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
