/*
 * Shows extractor actions as a tappable list. Each row displays an action's title in blue, and
 * tapping the row hands that ExtractorActions item to the optional EventListener.
 */
package live.hearo.Adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import live.hearo.Model.tv.ExtractorActions
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.ItemExtractorChooseOptionsBinding
import live.hearo.handler.EventListener

class ExtractorChooseOptionAdapter(
    private val tvList: List<ExtractorActions>,
    private val listener: EventListener?
) :
    RecyclerView.Adapter<ExtractorChooseOptionAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return tvList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemExtractorChooseOptionsBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = tvList[position]
        holder.binding.providerName.text = item.title
        holder.binding.providerName.setTextColor(HearoUtils.getContext().getColor(R.color.blue))

    }

    inner class ViewHolder(var binding: ItemExtractorChooseOptionsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The click listener is attached once when the holder is created, not on each bind, so the
         * tapped item is looked up by the holder's position at tap time.
         */
        init {
            binding.parentLayout.setOnClickListener {
                onClickItem()
            }
        }

        private fun onClickItem() {
            // bindingAdapterPosition is NO_POSITION while the holder is detached or its item is
            // being removed; those taps, and any tap when no listener was given, are ignored.
            val pos = bindingAdapterPosition
            if (null != listener && pos != RecyclerView.NO_POSITION) {
                listener.onEvent(tvList[pos])
            }
        }
    }
}
