/*
 * Asks the user to confirm account deletion and shows itself as soon as it is constructed. The
 * deletion itself is the caller's deleteClick lambda, which runs when the delete button is
 * pressed. The dialog then closes.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.R
import live.hearo.databinding.DialogDeleteAccountBinding

class DeleteAccountDialog (private val deleteClick: () -> Unit):
    Dialog(MainActivity.mContext) {

    lateinit var binding: DialogDeleteAccountBinding

    init {
        this.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogDeleteAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (this.window != null) {
            this.window!!.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(this.window)
        }

        // click listeners
        binding.deleteButton.setOnClickListener {
            // The callback runs before cancel(), so it executes while the dialog is still on
            // screen.
            deleteClick()
            cancel()
        }

    }

    override fun show() {
        // Here super.show() runs even when there is no window, and only the flag changes are
        // skipped in that case.
        if (this.window!=null) {
            this.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        super.show()
        if (this.window!=null) {
            this.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

}
