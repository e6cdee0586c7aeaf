/*
 * Builds a developer settings screen in which each switch and the seek bar are first set from the
 * stored value in mPrefsManager, then write user changes back to it. Several switches also act at
 * once: they refresh the extractor and reload featured events, toggle Firebase analytics
 * collection, or reconfigure the active voice call. Buttons copy the messaging token or the stored
 * extractor cookies to the clipboard, show extractor debug info, open the registered-devices list,
 * or remove this fragment.
 */
package live.hearo.Fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import live.hearo.App.HearoApp
import live.hearo.Audio.HearoCall
import live.hearo.Dialog.ReloadingDialog
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.FragmentDeveloperBinding
import live.hearo.extractors.ExtractorInstance
import live.hearo.viewmodel.FeaturedEventViewModel

class DeveloperFragment : BaseFragment() {
    lateinit var binding: FragmentDeveloperBinding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentDeveloperBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpEchoCancel()
        // The switch means production, so it shows and stores the inverse of isStaging.
        binding.switchProduction.isChecked = !mPrefsManager.isStaging
        binding.switchProduction.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.isStaging = !isChecked
        }
        binding.switchExtractor.isChecked = mPrefsManager.isProductionExtractor
        binding.switchExtractor.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.isProductionExtractor = isChecked
            // The featured-event data is reloaded only in the completion callback, after the
            // extractor has been refreshed.
            ExtractorInstance.refreshExtractor {
                FeaturedEventViewModel.getInstance().loadData()
            }
        }
        binding.switchDeveloper.isChecked = mPrefsManager.developerMode
        binding.switchDeveloper.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.developerMode = isChecked
            // Turning developer mode on forces the non-production extractor, and turning it off
            // forces the production one.
            mPrefsManager.isProductionExtractor = !isChecked
            // Setting isChecked fires switchExtractor's listener whenever its state changes, so
            // that listener stores the same value and starts its own refresh.
            binding.switchExtractor.isChecked = !isChecked
            ExtractorInstance.refreshExtractor {
                FeaturedEventViewModel.getInstance().loadData()
            }
            ReloadingDialog()
        }
        binding.switchActualDev.isChecked = mPrefsManager.actualDevelopment
        binding.switchActualDev.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.actualDevelopment = isChecked
            ExtractorInstance.refreshExtractor {
                FeaturedEventViewModel.getInstance().loadData()
            }
            ReloadingDialog()
        }
        binding.switchCast.isChecked = mPrefsManager.isCastEnabled
        binding.switchCast.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.isCastEnabled = isChecked
        }
        binding.switchAnalytics.isChecked = mPrefsManager.analyticsEnable
        binding.switchAnalytics.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.analyticsEnable = isChecked
            FirebaseAnalytics.getInstance(HearoApp.getAppContext()).setAnalyticsCollectionEnabled(isChecked)
        }
        binding.switchDebugOverlay.isChecked = mPrefsManager.isDebugOverlay
        binding.switchDebugOverlay.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.isDebugOverlay = isChecked
            HearoUtils.getVideoFragment()?.refreshInfo()
        }
        binding.switchAdmin.isChecked = mPrefsManager.isAdmin
        binding.switchAdmin.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.isAdmin = isChecked
        }
        // Progress is zero-based; the session count shown and stored is progress + 1
        binding.maxAudioSeekBar.max = 49
        binding.maxAudioText.text = mPrefsManager.maxAudioSessions.toString()
        // A stored value of 1 gives progress 0, and progress 49 (the max) stands for 50 sessions.
        binding.maxAudioSeekBar.progress = mPrefsManager.maxAudioSessions - 1
        binding.maxAudioSeekBar.setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                binding.maxAudioText.text = (progress+1).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // The value is saved only when the drag ends, while onProgressChanged updates just the
            // label during the drag.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mPrefsManager.maxAudioSessions = seekBar.progress+1
            }

        })
        binding.backButton.setOnClickListener { backButtonClick() }
        binding.firebaseToken.setOnClickListener { firebaseTokenClick() }
        binding.copyExtractorCache.setOnClickListener { copyExtractorCache() }
        binding.extractorDebugInfo.setOnClickListener {
            ExtractorInstance.getInstance().extractDebugInfo {
                HearoUtils.showAlertBox(it)
            }
        }
        binding.registeredDeviceLayout.setOnClickListener { deviceListClick() }
    }

    fun backButtonClick() {
        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved, instead of throwing.
        mActivity.supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    private fun deviceListClick() {
        val fragment = RegisteredDevicesFragment()
        val transaction = mActivity.supportFragmentManager.beginTransaction()
        // The list is added over the current content in the activity_splash_screen container under
        // a tag, without a back-stack entry.
        transaction.add(R.id.activity_splash_screen, fragment, "RegisteredDevicesFragment")
        transaction.commitAllowingStateLoss()
    }

    private fun firebaseTokenClick() {
        // The token arrives asynchronously, and a failed task is dropped with no message.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val text = task.result
            val clipboard = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(mActivity, "Token copied to clipboard", Toast.LENGTH_SHORT).show()
        }
    }

    fun copyExtractorCache() {
        // A null result means nothing is stored, and the user is only told so in a toast.
        val extractorCache = mPrefsManager.readCookies()
        if(extractorCache!=null) {
            val clipboard = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", extractorCache)
            clipboard.setPrimaryClip(clip)
            showAlertBox(extractorCache)
            Toast.makeText(mActivity, "Copied to clipboard", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(mActivity, "Cache is Empty", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Full screen is requested again on each resume, for example after returning from another
        // screen.
        requestFullScreen()
    }

    private fun setUpEchoCancel() {
        val audioSettings = mPrefsManager.audioSettings
        // The two switches are set from storage only when echo cancellation is on; otherwise they
        // keep their layout defaults.
        if(audioSettings.isEnableEchoCancellation) {
            binding.echoCancellationSwitch.isChecked = audioSettings.isEnableEchoCancellation
            binding.loopbackSwitch.isChecked = audioSettings.isServerLoopBack
        }
        binding.echoCancellationSwitch.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.audioSettings?.run {
                this.isEnableEchoCancellation = isChecked
                HearoCall.getVoice()?.run {
                    this.configureAudioEchoCancellation(isChecked)
                }
            }
        }
        binding.loopbackSwitch.setOnCheckedChangeListener { _, isChecked ->
            mPrefsManager.audioSettings?.run {
                this.isServerLoopBack = isChecked
                HearoCall.getVoice()?.run {
                    this.configureAudioLoopback(isChecked)
                }
            }
        }
    }
}
