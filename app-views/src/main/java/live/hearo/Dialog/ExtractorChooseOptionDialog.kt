/*
 * Lets the user choose one of several extraction actions for a TV video, in a dialog built and
 * shown entirely in its constructor. The model's title and message fill the header, and its
 * actions feed an ExtractorChooseOptionAdapter in a vertical list with dividers. Choosing a row
 * passes that action's url to a new TvUrlHandler and then cancels the dialog.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.content.Context
import android.view.WindowManager

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import live.hearo.Activity.MainActivity
import live.hearo.Adapter.ExtractorChooseOptionAdapter
import live.hearo.DataRetriver.TvUrlHandler
import live.hearo.Model.tv.ExtractorActions
import live.hearo.Model.tv.TvVideoModel
import live.hearo.R
import live.hearo.databinding.DialogExtractorChooseOptionBinding
import live.hearo.handler.EventListener

class ExtractorChooseOptionDialog(tvVideoModel: TvVideoModel) : Dialog(MainActivity.mContext as Context) {
    /**
     * Inflated in init rather than in onCreate, so the content is in place before the show() call
     * at the end of init.
     */
    val binding: DialogExtractorChooseOptionBinding
    init {
        binding = DialogExtractorChooseOptionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Access the dialog's window
        val win = this.window
        if (win != null) {
            // Set the background and full screen mode
            win.setBackgroundDrawableResource(R.drawable.curved_rec_white)
            MainActivity.mContext!!.requestWindowFullScreen(win)

        }
        binding.tvTitle.text = tvVideoModel.title
        binding.tvHelp.text = tvVideoModel.message
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = ExtractorChooseOptionAdapter(tvVideoModel.actions, object : EventListener{
            override fun onEvent(o: Any?) {
                // The adapter passes the tapped ExtractorActions item; if it is null the dialog
                // stays open and no handler is created.
                val extractFragments = o as ExtractorActions?
                if (extractFragments == null) {
                    return
                }
                // Constructed for its effects; the instance is not kept.
                TvUrlHandler(extractFragments.url)
                this@ExtractorChooseOptionDialog.cancel()
            }
        })
        binding.recyclerView.addItemDecoration(DividerItemDecoration(binding.recyclerView.context, DividerItemDecoration.VERTICAL))
        show()
    }


    override fun show() {
        val win = this.window
        if (win != null) {
            // show the dialog without taking focus
            win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            // make the window focusable again
            win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
