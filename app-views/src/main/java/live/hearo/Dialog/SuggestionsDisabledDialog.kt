/*
 * Shows a dialog for a given event that offers to leave for it. The leave button dismisses the
 * dialog, makes the attached TabFragment enter the party event and hands the event's video URL to
 * TvUrlHandler; cancel only dismisses. The constructor shows the dialog at once, so creating one
 * is enough to display it.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import live.hearo.Activity.MainActivity
import live.hearo.DataRetriver.TvUrlHandler
import live.hearo.Fragments.TabFragment
import live.hearo.Model.event.EventData
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogSuggestionsDisabledBinding

class SuggestionsDisabledDialog : Dialog {

    lateinit var binding : DialogSuggestionsDisabledBinding
    private val eventData: EventData

    constructor(eventData: EventData) : super(MainActivity.mContext) {
        // eventData is set before show() because show() triggers onCreate, which wires the leave
        // button that reads it.
        this.eventData = eventData
        show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogSuggestionsDisabledBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val window = window
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext.requestWindowFullScreen(window)
        }

        binding.cancelButton.setOnClickListener { cancel() }
        binding.leaveButton.setOnClickListener {
            cancel()

            // The !! throws if no TabFragment is attached, so leave needs one to exist.
            val tabFragment = HearoUtils.getExistingFragment(TabFragment::class.java) as TabFragment?
            tabFragment!!.enterPartyEvent()
            // TvUrlHandler is built only for what its constructor does; the instance is not kept.
            TvUrlHandler(eventData.video.url)
        }
    }


    override fun show() {
        val window = window
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show() //Show whilst not focusable
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
