/*
 * Displays a simple alert with an optional title, a description and an OK button that closes it.
 * Constructing it is enough, because init calls show(), which triggers onCreate to inflate the
 * layout and fill in the texts. The constructor properties are already assigned when init runs, so
 * onCreate can read them.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.R
import live.hearo.databinding.DialogCustomAlertBinding

class CustomAlertDialog (private val title: String?, private var description: String):
    Dialog(MainActivity.mContext) {

    lateinit var binding: DialogCustomAlertBinding

    init {
        this.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogCustomAlertBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (window != null) {
            this.window!!.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(this.window)
        }

        // click listeners
        binding.okButton.setOnClickListener {
            cancel()
        }

        // A null or empty title hides the title view entirely, and only the description remains
        // visible.
        if (title != null && title!!.isNotEmpty()) {
            binding.tvTitle.text = title
        }
        else {
            binding.tvTitle.visibility = View.GONE
        }

        binding.tvDescription.text = description

    }

    override fun show() {
        // Nothing is shown without a window. The focus flag is set only for the moment of
        // attaching.
        if (this.window!=null) {
            this.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            this.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

}
