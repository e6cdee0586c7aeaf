/*
 * Offers audio-related actions: turning off microphone input, changing status, changing the avatar
 * and restarting audio. The dialog shows itself on construction. onCreate reads the saved audio
 * settings once, and the disable button changes that same object, applies it to the current
 * HearoCall voice and saves it back through new PrefsManager instances. The other buttons close
 * the dialog first and then hand off to UserStatusDialog, the TabFragment or the voice.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.Audio.HearoCall
import live.hearo.Fragments.TabFragment
import live.hearo.Prefs.PrefsManager
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogDisableAudioInputBinding

class DisableAudioInputDialog :
    Dialog(MainActivity.mContext) {

    lateinit var binding: DialogDisableAudioInputBinding

    init {
        this.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogDisableAudioInputBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (window != null) {
            this.window!!.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(this.window)
        }

        val prefsManager = PrefsManager()
        val audioSettings = prefsManager.getAudioSettings()

        binding.apply {
            disableAudioButton.text =
                MainActivity.mContext.getString(R.string.disable_audio_input)

            // onClick
            disableAudioButton.setOnClickListener {
                // With no active voice, nothing is changed or saved, but the dialog still closes.
                HearoCall.getVoice()?.apply {
                    // The flag is written into the settings object first, so the value applied to
                    // the voice is the same one that is then persisted.
                    audioSettings.enableAudioInput = false
                    enableAudioInput(audioSettings.enableAudioInput)
                    mute(true)
                    PrefsManager().setAudioSettings(audioSettings)
                    PrefsManager().setLocalMute(true)
                }
                cancel()
            }

            changeStatus.setOnClickListener {
                cancel()
                UserStatusDialog()
            }

            changeAvatarButton.setOnClickListener {
                cancel()
                // get fragment
                val fragment = HearoUtils.getExistingFragment(TabFragment::class.java)
                fragment?.changeUserAvatar()
            }

            resetAudioSystem.setOnClickListener {
                cancel()
                HearoCall.getVoice()?.restartAudio()
            }
        }
    }

    override fun show() {
        if (this.window!=null) {
            this.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            this.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
