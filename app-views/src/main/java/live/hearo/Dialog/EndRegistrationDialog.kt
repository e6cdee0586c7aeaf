/*
 * Asks whether to leave registration and shows itself on construction. Continue only closes the
 * dialog. End closes it and then asks the existing RegisterEmailFragment to close itself, and does
 * nothing more if that fragment is not found.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.Fragments.RegisterEmailFragment
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogEndRegistrationBinding

class EndRegistrationDialog :
    Dialog(MainActivity.mContext) {

    lateinit var binding: DialogEndRegistrationBinding

    init {
        this.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogEndRegistrationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (window != null) {
            this.window!!.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(this.window)
        }

        // click listeners
        binding.continueButton.setOnClickListener {
            cancel()
        }

        binding.endButton.setOnClickListener {
            // The dialog is cancelled before the fragment is asked to close, so it is dismissed
            // first.
            cancel()

            val fragment = HearoUtils.getExistingFragment(RegisterEmailFragment::class.java)
            fragment?.closeFragment()
        }

    }

    override fun show() {
        if (this.window!=null) {
            // The focus flag is set only while the window is attached and is removed right after.
            this.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            this.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

}
