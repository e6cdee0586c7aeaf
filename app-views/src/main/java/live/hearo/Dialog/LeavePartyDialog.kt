/*
 * Asks the user to confirm leaving a party. Cancel only closes the dialog. Leave closes it and
 * asks the open TabFragment to retrieve data for this dialog's event with JoinType.CONTENT_PAGE.
 * Building the dialog shows it, and that first show runs onCreate, which builds the view.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import live.hearo.Activity.MainActivity
import live.hearo.Fragments.TabFragment
import live.hearo.Model.event.EventData
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JoinType
import live.hearo.databinding.DialogLeavePartyBinding

class LeavePartyDialog(private val eventData: EventData) : Dialog(MainActivity.mContext) {

    lateinit var binding: DialogLeavePartyBinding

    init {
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogLeavePartyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(window)
        }

        binding.cancelButton.setOnClickListener {
            cancel()
        }

        binding.leaveButton.setOnClickListener {
            cancel()
            // A TabFragment must exist here: the !! makes a missing one throw NullPointerException
            // after the dialog has already closed.
            HearoUtils.getExistingFragment(TabFragment::class.java)!!
                    .retriveEventData(eventData.id, JoinType.CONTENT_PAGE)
        }

    }

    override fun show() {
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
