/*
 * Binds the items of one SectionsMetaData into fixed-width cells and casts each item to
 * SectionsThumbData. Images load through Glide against MainActivity.mContext, or a local drawable
 * is shown when there is no thumbnail. The section's isAspectFit flag sets the image scale type
 * once per holder. A tap converts the item to event data through PartyDataRetriver and passes any
 * non-null result to TvUrlHandler.
 */
package live.hearo.Adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlin.math.min
import live.hearo.Activity.MainActivity
import live.hearo.DataRetriver.PartyDataRetriver
import live.hearo.DataRetriver.TvUrlHandler
import live.hearo.Model.sections.SectionsMetaData
import live.hearo.Model.sections.SectionsThumbData
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.ItemBrowserChildBinding

class BrowserChildAdapter(private val mSectionsMetaData: SectionsMetaData) : RecyclerView.Adapter<BrowserChildAdapter.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            ItemBrowserChildBinding.inflate(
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

        // Works like the grid adapter: on a tablet whose shorter side is 1600 px, 1600 / 6 gives a
        // cell width of 266 px.
        val itemWidth: Int = (min(HearoUtils.getScreenWidht(), HearoUtils.getScreenHeight()) / constant).toInt()
        holder.itemView.layoutParams.width = itemWidth

        // Every entry in items must be a SectionsThumbData; an entry of any other type makes this
        // cast throw ClassCastException.
        val data = mSectionsMetaData.items[position] as SectionsThumbData
        if (data.thumbnail != null) {
            // Glide ties the request to MainActivity's lifecycle.
            Glide.with(MainActivity.mContext)
                .load(data.thumbnail)
                .into(holder.binding.circleEventImage)
        } else {
            // Clearing cancels any load still pending from the view's previous item before the
            // placeholder is set.
            Glide.with(MainActivity.mContext).clear(holder.binding.circleEventImage)
            holder.binding.circleEventImage.setImageResource(R.drawable.event_temp_image)
        }

    }

    override fun getItemCount(): Int {
        return mSectionsMetaData.items.size
    }

    inner class ItemHolder(var binding: ItemBrowserChildBinding) : RecyclerView.ViewHolder(binding.root) {
        init {

            // The scale type depends only on the section, not on the item, so it is set once when
            // the holder is created and never reset on bind.
            if (mSectionsMetaData.isAspectFit) {
                binding.circleEventImage.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                binding.circleEventImage.scaleType = ImageView.ScaleType.CENTER_CROP
            }


            binding.parentLayout.setOnClickListener { onParentClick() }


        }

        private fun onParentClick(){
            val position = bindingAdapterPosition
            // The bounds check and the NO_POSITION check both make a tap during a layout change do
            // nothing.
            if (mSectionsMetaData.items.size > position && position != RecyclerView.NO_POSITION) {
                val data = mSectionsMetaData.items[position] as SectionsThumbData

                val qSportsEventData = PartyDataRetriver.getVideoEventData(data.url, data.name, data.thumbnail)
                if (qSportsEventData != null) {
                    TvUrlHandler(qSportsEventData)
                }
            }
        }
    }
}
