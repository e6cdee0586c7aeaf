/*
 * Asks whether to attach an image to a report. The pick and skip buttons each cancel the dialog
 * and then run the matching callback from the caller. Unlike the other dialogs it does not show
 * itself: the caller must call show(), which also runs onCreate and inflates the binding.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.R
import live.hearo.databinding.DialogReportImagePickerBinding

class ReportImagePickerDialog(
    private val onPick: () -> Unit,
    private val onSkip: () -> Unit
) : Dialog(MainActivity.mContext as Context) {

    lateinit var binding: DialogReportImagePickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogReportImagePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.let { win ->
            win.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext!!.requestWindowFullScreen(win)
        }

        binding.pickButton.setOnClickListener {
            cancel()
            onPick()
        }

        binding.skipButton.setOnClickListener {
            cancel()
            onSkip()
        }
    }

    /**
     * The window is added without focus and made focusable again right after showing; with no
     * window, the dialog is not shown.
     */
    override fun show() {
        window?.let { win ->
            win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
