/*
 * A status picker Dialog on MainActivity.mContext that shows itself from init. The first show runs
 * onCreate, which inflates the layout and wires the buttons. Each button sends a fixed status
 * string to UserViewModel and cancels.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.R
import live.hearo.databinding.DialogUserStatusBinding
import live.hearo.viewmodel.UserViewModel

/**
 * Lets the user set their status to "online", "away" or "offline".
 */
class UserStatusDialog : Dialog(MainActivity.mContext) {

    /**
     * Set in onCreate, which the Dialog runs during the first show() from init.
     */
    lateinit var binding: DialogUserStatusBinding

    init {
        // Runs inside the constructor, so the dialog is built and shown by creating it.
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogUserStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(window)
        }

        binding.onlineButton.setOnClickListener { changeStatus("online") }
        binding.awayButton.setOnClickListener { changeStatus("away") }
        binding.offlineButton.setOnClickListener { changeStatus("offline") }
    }

    private fun changeStatus(status: String) {
        UserViewModel.getInstance().changeStatus(status)
        cancel()
    }

    override fun show() {
        val window = window
        // With no window nothing is shown. Otherwise it is shown not focusable and made focusable
        // right after.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
