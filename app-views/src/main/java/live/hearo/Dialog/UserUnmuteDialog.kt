/*
 * Shows a prompt that lets the user unmute their local voice or stay muted. The dialog calls
 * show() from its own initializer, so constructing it is enough to display it. Unmute turns off
 * mute on the current voice, if any, and saves the unmuted state in preferences before closing.
 * Stay muted only closes it.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.Audio.HearoCall
import live.hearo.Prefs.PrefsManager
import live.hearo.R
import live.hearo.databinding.DialogUserUnmuteBinding

class UserUnmuteDialog : Dialog(MainActivity.mContext) {

    lateinit var binding: DialogUserUnmuteBinding

    init {
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogUserUnmuteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.let { window ->

            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)

            (MainActivity.mContext).requestWindowFullScreen(window)
        }

        binding.unmuteButton.setOnClickListener {
            HearoCall.getVoice()?.mute(false)
            PrefsManager().setLocalMute(false)

            cancel()

        }

        binding.stayMuteButton.setOnClickListener {
            cancel()
        }
    }

    /**
     * If the window is null nothing is shown. Otherwise the window is added while not focusable,
     * and focusability is given back right after it appears.
     */
    override fun show() {

        val window = window
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

}
