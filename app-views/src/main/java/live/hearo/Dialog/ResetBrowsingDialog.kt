/*
 * Confirms a browsing reset, then logs out through LogoutHandler and removes the settings screen.
 * Building the dialog shows it, and that first show runs onCreate, which inflates the layout and
 * wires the reset button.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import live.hearo.Activity.MainActivity
import live.hearo.DataRetriver.LogoutHandler
import live.hearo.Fragments.SettingsFragment
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogResetBrowsingBinding

class ResetBrowsingDialog : Dialog(MainActivity.mContext) {
    lateinit var binding: DialogResetBrowsingBinding

    init {
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogResetBrowsingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)

            MainActivity.mContext.requestWindowFullScreen(window)
        }

        binding.resetButton.setOnClickListener {
            cancel()
            LogoutHandler.logout()
            removeFragments()
        }
    }

    override fun show() {
        // Unlike a window?.let, this still calls super.show when there is no window; the
        // not-focusable flag applies only while the window is being shown.
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    private fun removeFragments() {
        MainActivity.mContext.requestFullScreen()

        // When no SettingsFragment is found nothing is removed, but full screen has still been
        // requested.
        val existingFragment = HearoUtils.getExistingFragment(SettingsFragment::class.java)

        if (existingFragment != null) {
            MainActivity.mContext.supportFragmentManager
                ?.beginTransaction()
                ?.remove(existingFragment)
                ?.commitAllowingStateLoss()
        }
    }
}
