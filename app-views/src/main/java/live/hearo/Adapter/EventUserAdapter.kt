/*
 * Lists the users of one event, showing each name, avatar and a crown on the event owner. Names
 * pass through HearoUtils.getUserWithoutTag. Avatars load via Glide with a single drawable used as
 * both placeholder and error image. Tapping a user whose currentEventId is set asks an existing
 * TabFragment, if one is found, to load that event as JoinType.CONTENT_PAGE.
 */
package live.hearo.Adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import live.hearo.Activity.MainActivity
import live.hearo.Fragments.TabFragment
import live.hearo.Model.event.EventData
import live.hearo.Model.user.UserData
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JoinType
import live.hearo.databinding.ItemEventUserBinding

class EventUserAdapter(private val userDataList: List<UserData>, private val mEventData: EventData) : RecyclerView.Adapter<EventUserAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return userDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemEventUserBinding.inflate(
                LayoutInflater.from(parent.context), parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = userDataList[position]

        holder.binding.userName.text = HearoUtils.getUserWithoutTag(data.username)
        // The same drawable shows while the avatar loads and stays in place if the avatarUrl load
        // fails.
        val drawable: Drawable? = MainActivity.mContext.getDrawable(R.drawable.user_avatar_black)
        val options = RequestOptions().error(drawable).placeholder(drawable)
        Glide.with(MainActivity.mContext)
            .load(data.avatarUrl)
            .apply(options)
            .into(holder.binding.userImage)

        // The owner is matched by user id. INVISIBLE rather than GONE keeps the icon's space
        // reserved in every row.
        if (mEventData.owner == data.id) {
            holder.binding.crownIcon.visibility = View.VISIBLE
        } else {
            holder.binding.crownIcon.visibility = View.INVISIBLE
        }
    }

    inner class ViewHolder(var binding: ItemEventUserBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.parentLayout.setOnClickListener {
                onParentClick()
            }
        }

        private fun onParentClick() {
            // The lookup finds a fragment that is already shown and does not create one, so it can
            // return null.
            val tabFragment = HearoUtils.getExistingFragment(TabFragment::class.java)
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            val data = userDataList[bindingAdapterPosition]
            // Nothing happens when no TabFragment is found or when the user has no current event.
            if (tabFragment != null && data != null && data.currentEventId != null) {
                tabFragment.retriveEventData(data.currentEventId, JoinType.CONTENT_PAGE)
            }

        }
    }
}
