/*
 * Offers the ways to leave the current call in a dialog that shows itself when constructed.
 * onCreate reads the event and the user's role from JoinedEventViewModel, and checks whether
 * TabFragment's video display holds a video, to decide which buttons to reveal and how to label
 * them. Each button cancels the dialog first and then acts on the existing TabFragment: it closes
 * the event, closes only the other video, or also sends the task to the background.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import live.hearo.Activity.MainActivity
import live.hearo.Fragments.TabFragment
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogCallHangupBinding
import live.hearo.viewmodel.JoinedEventViewModel

class CallHangUpDialog() : Dialog(MainActivity.mContext as Context) {
    lateinit var binding: DialogCallHangupBinding
    init {
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogCallHangupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val win = this.window
        if (win != null) {
            // Set the background and full screen mode
            win.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext!!.requestWindowFullScreen(win)

        }
        val eventData = JoinedEventViewModel.getEventData()
        val isOwner = JoinedEventViewModel.isOwner()
        // Hidden by default. It is revealed only while a video is showing and the user is the
        // owner, a host, in an event with shared controls, or an admin, checked in that order, so
        // the first matching role supplies the label.
        binding.exitVideoButton.visibility = View.GONE
        val fragment = HearoUtils.getExistingFragment(TabFragment::class.java)
        // False when there is no TabFragment or no video display fragment.
        val isOtherVideoShare = fragment?.videoDisplayFragment?.hasVideo()?:false
        if(isOtherVideoShare){
            // The owner's button keeps the text from its layout; every other role gets the
            // common_exit_video format filled with its role name.
            if(isOwner){
                binding.exitVideoButton.visibility = View.VISIBLE
            }else{
                if(JoinedEventViewModel.isHost()){
                    binding.exitVideoButton.text = String.format(MainActivity.mContext!!.getString(R.string.common_exit_video),MainActivity.mContext!!.getString(R.string.host))
                    binding.exitVideoButton.visibility = View.VISIBLE
                } else if (eventData?.sharedControls == true) {
                    binding.exitVideoButton.text = String.format(MainActivity.mContext!!.getString(R.string.common_exit_video),MainActivity.mContext!!.getString(R.string.shared_control))
                    binding.exitVideoButton.visibility = View.VISIBLE
                }else if(UserPrefs.getMyUserData() != null && UserPrefs.getMyUserData().isAdmin){
                    binding.exitVideoButton.text = String.format(MainActivity.mContext!!.getString(R.string.common_exit_video),MainActivity.mContext!!.getString(R.string.admin))
                    binding.exitVideoButton.visibility = View.VISIBLE
                }
            }
        }
        // Only non-owners have the hang-up button made visible here; for owners it keeps whatever
        // visibility the layout gives it.
        if (!isOwner) {
            binding.hangupButton.visibility = View.VISIBLE
        }
        binding.hangupButton.setOnClickListener {
            this.cancel()
            HearoUtils.getExistingFragment(TabFragment::class.java)?.closeButtonClick()
        }
        binding.exitVideoButton.setOnClickListener {
            this.cancel()
            // isOwner was captured in onCreate. For an owner, exiting the video closes the whole
            // event; for anyone else it closes only the other user's video.
            if(isOwner) {
                HearoUtils.getExistingFragment(TabFragment::class.java)?.closeButtonClick()
            }else{
                HearoUtils.getExistingFragment(TabFragment::class.java)?.videoDisplayFragment?.closeOtherVideoFragment()
            }
        }
        binding.quitButton.setOnClickListener {
            this.cancel()
            // The task moves to the background and the event is then closed, so quitting both
            // leaves the screen and ends the call.
            MainActivity.mContext!!.moveTaskToBack(true)
            HearoUtils.getExistingFragment(TabFragment::class.java)?.closeButtonClick()
        }
    }

    override fun show() {
        val win = this.window
        if (win != null) {
            // Show the dialog without taking focus
            win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            // Make the window focusable again
            win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
