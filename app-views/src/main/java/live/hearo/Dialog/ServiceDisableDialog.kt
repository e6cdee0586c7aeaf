/*
 * Shows a confirmation dialog on the shared common dialog layout, with its OK button relabelled to
 * leave. Confirming closes the current video fragment, if there is one, and dismisses the dialog;
 * cancel only dismisses it. In onCreate the window gets the rounded white background and the
 * activity's full-screen treatment, and show() adds the window before letting it take focus.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import live.hearo.Activity.MainActivity
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogCommonBinding

class ServiceDisableDialog : Dialog {
    lateinit var binding : DialogCommonBinding

    /**
     * Takes no arguments, so the dialog always belongs to MainActivity.mContext.
     */
    constructor() : super(MainActivity.mContext)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogCommonBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val window = window
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(window)
        }
        binding.tvTitle.text = MainActivity.mContext.resources.getString(R.string.service_disable)
        binding.tvDesc.text = MainActivity.mContext.resources.getString(R.string.service_disable_help)
        binding.okButton.text = MainActivity.mContext.resources.getString(R.string.leave)
        binding.okButton.setOnClickListener { okClicked() }

        binding.cancelButton.setOnClickListener { cancel() }
    }

    override fun show() {
        val window = window
        if (window != null) {
            // FLAG_NOT_FOCUSABLE stops the window from taking input focus as it is added; clearing
            // it right after lets the dialog take focus and key events such as back again.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show() //Show whilst not focusable
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }


    private fun okClicked() {
        // The safe call means OK only dismisses the dialog when no video fragment exists.
        HearoUtils.getVideoFragment()?.closeVideoFragment()
        cancel()
    }
}
