/*
 * Shows a list of events as image tiles: each row gets the video thumbnail, an optional provider
 * logo and an optional event name, all loaded through Glide with the application context. A tap on
 * a row passes its event to PartyDataRetriver.getVideoEventData and gives a non-null result to a
 * new TvUrlHandler; a null result does nothing.
 */
package live.hearo.Adapter

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import live.hearo.App.HearoApp
import live.hearo.DataRetriver.PartyDataRetriver
import live.hearo.DataRetriver.TvUrlHandler
import live.hearo.Model.event.EventData
import live.hearo.R
import live.hearo.databinding.ItemImageBinding

class ImageAdapter(val eventData: List<EventData>) : RecyclerView.Adapter<ImageAdapter.Holder>() {


    inner class Holder(var binding: ItemImageBinding) : RecyclerView.ViewHolder(binding.root) {


        init {
            binding.parentLayout.setOnClickListener { click() }
        }

        private fun click() {
            // absoluteAdapterPosition is NO_POSITION (-1) while the row is being removed or not
            // yet laid out, so the range check drops such taps instead of indexing out of bounds.
            val index = absoluteAdapterPosition
            if (index >= 0 && index < eventData.size) {
                val data = PartyDataRetriver.getVideoEventData(eventData[index])
                if (data != null) {
                    TvUrlHandler(data)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemImageBinding.inflate(inflater, parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = eventData[position]
        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // row with no provider would keep the logo of the item it showed before.
        if (data.video.provider != null && data.video.provider.length > 0) {
            val url = "https://cdn.provider.example/extractors/images/" + data.video.provider + ".png"
            holder.binding.lvprovideImage.setVisibility(View.VISIBLE)
            Glide.with(HearoApp.getAppContext()).load(url).into(holder.binding.providerImage)
        } else {
            holder.binding.lvprovideImage.setVisibility(View.GONE)
        }
        // The same background colour serves as the placeholder while loading and as the fallback
        // if the thumbnail fails or is missing.
        val colorDrawable: Drawable =
            ColorDrawable(HearoApp.getAppContext().resources.getColor(R.color.backgroundLight))
        val options: RequestOptions =
            RequestOptions().placeholder(colorDrawable).error(colorDrawable)
        Glide.with(HearoApp.getAppContext()).load(data.video.thumbnail)
            .apply(options).into(holder.binding.imageView)
        // As with the logo, the name is hidden explicitly when absent so a recycled row does not
        // show the previous event's name.
        if (data.name != null) {
            holder.binding.eventName.setText(data.name)
            holder.binding.eventName.setVisibility(View.VISIBLE)
        } else {
            holder.binding.eventName.setVisibility(View.GONE)
        }
    }

    override fun getItemCount(): Int {
        return eventData.size
    }

}
