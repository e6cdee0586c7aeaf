/*
 * Tells the user the party leader is gone and lets them wait or leave. Wait only closes the
 * dialog; leave closes the video fragment and then the dialog. Building the dialog shows it, and
 * that first show runs onCreate to build the view.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import live.hearo.Activity.MainActivity
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogLeaderNotHereBinding

class LearderNotHereDialog(var leaderName: String) : Dialog(MainActivity.mContext) {
    lateinit var binding: DialogLeaderNotHereBinding

    init {
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogLeaderNotHereBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)

            MainActivity.mContext.requestWindowFullScreen(window)
        }

        binding.desc.text = String.format(MainActivity.mContext.resources.getString(R.string.party_leader_gone_description), leaderName)
        binding.waitForLeader.setOnClickListener {
            cancel()
        }
        binding.leaveParty.setOnClickListener {
            leaveParty()
        }
    }

    /**
     * Showing the window while it is not focusable keeps it from taking focus as it appears; focus
     * is allowed again right after.
     */
    override fun show() {
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    private fun leaveParty() {
        // If no video fragment exists, only the dialog is closed.
        val videoFragment = HearoUtils.getVideoFragment()
        videoFragment?.closeVideoFragment()

        cancel()
    }
}
