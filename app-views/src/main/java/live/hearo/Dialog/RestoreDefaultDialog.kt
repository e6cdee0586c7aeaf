/*
 * Confirms restoring default settings by calling resetSettingsClick on the open SettingsFragment
 * and then closing. Building the dialog shows it, and the first show runs onCreate to build the
 * view.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import live.hearo.Activity.MainActivity
import live.hearo.Fragments.SettingsFragment
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogRestoreDefaultBinding

class RestoreDefaultDialog : Dialog(MainActivity.mContext) {
    lateinit var binding: DialogRestoreDefaultBinding

    init {
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogRestoreDefaultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)

            MainActivity.mContext.requestWindowFullScreen(window)
        }

        binding.restoreButton.setOnClickListener {
            val existingFragment = HearoUtils.getExistingFragment(SettingsFragment::class.java)
            // With no SettingsFragment present, the button only closes the dialog and no settings
            // change.
            if (existingFragment != null) {
                existingFragment.resetSettingsClick()
            }
            cancel()
        }
    }

    override fun show() {
        // The not-focusable flag covers only the moment of showing, so the dialog appears without
        // taking focus and can take it afterwards.
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
