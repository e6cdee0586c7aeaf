/*
 * Binds a fixed list of section thumbnails into grid cells. Each cell is sized to a fraction of
 * the shorter screen side, loads its image with Glide or falls back to a local drawable, and shows
 * a tag label when one is present. Tapping a cell turns the item's url, name and thumbnail into
 * event data through PartyDataRetriver and hands any non-null result to TvUrlHandler. The list is
 * only read here, so item count and positions stay in step with it.
 */
package live.hearo.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlin.math.min
import live.hearo.App.HearoApp
import live.hearo.DataRetriver.PartyDataRetriver
import live.hearo.DataRetriver.TvUrlHandler
import live.hearo.Model.sections.SectionsThumbData
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.ItemBrowserGridBinding

class BrowseGridAdapter(private val providerList: List<SectionsThumbData>) : RecyclerView.Adapter<BrowseGridAdapter.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            ItemBrowserGridBinding.inflate(
                LayoutInflater.from(parent.context), parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // Tablets fit six items across the shorter screen side, phones four
        var constant  = 4
        if (HearoUtils.isTablet())
            constant = 6

        // Using the shorter side gives the same cell width in portrait and landscape. For example,
        // a phone whose shorter side is 1080 px gets 1080 / 4 = 270 px, and any fraction is
        // dropped by toInt.
        val width: Int = (min(HearoUtils.getScreenWidht(), HearoUtils.getScreenHeight()) / constant).toInt()

        holder.itemView.layoutParams.width = width

        val data = providerList[position]
        if (data.thumbnail !=  null) {
            Glide.with(HearoApp.getAppContext())
                .load(data.thumbnail)
                .into(holder.binding.eventImage)
        } else {
            // Clearing first cancels a pending load on a recycled view, so an earlier item's image
            // cannot replace the placeholder later.
            Glide.with(HearoApp.getAppContext()).clear(holder.binding.eventImage)
            holder.binding.eventImage.setImageResource(R.drawable.event_temp_image)
        }

        // Null and empty tags both hide the label. VISIBLE is set explicitly because a recycled
        // cell may still be GONE from a previous item.
        if (data.tag != null && data.tag!!.isNotEmpty()) {
            holder.binding.tagView.visibility = View.VISIBLE
            holder.binding.tagView.text = data.tag
        } else {
            holder.binding.tagView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return providerList.size
    }

    inner class ItemHolder(var binding: ItemBrowserGridBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.parentLayout.setOnClickListener {  click() }
        }

        fun click() {
            // The position is read when the click happens rather than captured at bind time, so it
            // follows later moves. NO_POSITION during layout changes, or an index past the list,
            // ends the click with no action.
            val id = bindingAdapterPosition
            if (id != RecyclerView.NO_POSITION && id < providerList.size) {
                val data = providerList[id]
                val qSportsEventData =
                    PartyDataRetriver.getVideoEventData(data.url, data.name, data.thumbnail)
                if (qSportsEventData != null) {
                    TvUrlHandler(qSportsEventData)
                }
            }
        }
    }

}
