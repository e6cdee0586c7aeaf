/*
 * Shows a feedback prompt with two buttons. Email opens a chooser of mail apps with a prefilled
 * message, and OK just closes the dialog. The dialog is not shown on construction, so the caller
 * must call show(). The title becomes the email subject, and the body is sent with the platform
 * info appended.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.R
import live.hearo.databinding.DialogFeedbackBinding

class FeedbackDialog (private val title: String, private val body: String, private val platformInfo: String):
    Dialog(MainActivity.mContext) {

    lateinit var binding: DialogFeedbackBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (window != null) {
            this.window!!.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(this.window)
        }

        // click listeners
        binding.okButton.setOnClickListener {
            cancel()
        }

        binding.emailButton.setOnClickListener {
            emailClick()
            cancel()
        }

    }

    /**
     * This method does not touch the views, so it can run whether or not the dialog is showing. It
     * starts the chooser from MainActivity's context rather than from the dialog itself.
     */
    fun emailClick() {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.setData(Uri.parse("mailto:")) // only email apps should handle this

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("help@support.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        // For example, body "Crash" with platformInfo "X" gives "Crash \n\n Platform \nX", with
        // the platform block separated from the body by a blank line.
        intent.putExtra(Intent.EXTRA_TEXT, body + " \n\n Platform \n" + platformInfo)

        MainActivity.mContext.startActivity(Intent.createChooser(intent, "Send email..."))
    }

    override fun show() {
        if (this.window!=null) {
            this.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            this.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

}
