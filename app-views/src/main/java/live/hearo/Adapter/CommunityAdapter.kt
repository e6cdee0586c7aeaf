/*
 * Binds each EventData of a list fixed at construction to an ItemImageBinding row: a thumbnail
 * through Glide and the event name. A tap reads the holder's current position and asks the
 * TabFragment found by HearoUtils to fetch that event with JoinType.CONTENT_PAGE.
 */
package live.hearo.Adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import live.hearo.App.HearoApp
import live.hearo.Fragments.TabFragment
import live.hearo.Model.event.EventData
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JoinType
import live.hearo.databinding.ItemImageBinding

/**
 * Community and featured-tag events of the watch tab: the event's thumbnail and name; a tap joins
 * the event.
 */
class CommunityAdapter(val eventData: List<EventData>) : RecyclerView.Adapter<CommunityAdapter.Holder>() {

    inner class Holder(var binding: ItemImageBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The listener is set once per holder and reads the position only at click time, so it
            // stays right when the holder is rebound to another row.
            binding.parentLayout.setOnClickListener { click() }
        }

        private fun click() {
            val index = absoluteAdapterPosition
            // absoluteAdapterPosition is -1 (NO_POSITION) while the row is being removed or not
            // yet laid out, so that case and any stale index are ignored.
            if (index < 0 || index >= eventData.size) return
            // If no TabFragment exists, the tap does nothing.
            val fragment = HearoUtils.getExistingFragment(TabFragment::class.java)
            fragment?.retriveEventData(eventData[index].id, JoinType.CONTENT_PAGE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(ItemImageBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = eventData[position]
        // Holders are reused, so lvprovideImage is hidden on every bind rather than once.
        holder.binding.lvprovideImage.visibility = View.GONE
        val colorDrawable = ColorDrawable(HearoApp.getAppContext().resources.getColor(R.color.backgroundLight))
        // The event's own thumbnail wins, then its video's. When both are null, Glide shows the
        // background colour set as placeholder and error.
        val thumbnail = data.thumbnail ?: data.video?.thumbnail
        Glide.with(HearoApp.getAppContext())
            .load(thumbnail).apply(RequestOptions().placeholder(colorDrawable).error(colorDrawable))
            .into(holder.binding.imageView)
        // A null name clears the text, so a reused row keeps no earlier event's name.
        holder.binding.eventName.text = data.name ?: ""
    }

    override fun getItemCount(): Int {
        return eventData.size
    }
}
