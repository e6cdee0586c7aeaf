/*
 * Shows a list of users as avatar images in a RecyclerView. Each row inflates its own binding, and
 * on bind Glide loads the user's avatarUrl into the row image, with a bundled avatar drawable as
 * the fallback.
 */
package live.hearo.Adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import live.hearo.Activity.MainActivity
import live.hearo.Model.user.UserData
import live.hearo.R
import live.hearo.databinding.ItemCommunityEventUserBinding

/**
 * The list is a read-only constructor value read by position, so showing different users means
 * creating a new adapter.
 */
class CommunityEventUserAdapter  (private val dataList: List<UserData>) :
    RecyclerView.Adapter<CommunityEventUserAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCommunityEventUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        // Looked up on every bind and used as both placeholder and error image, so a missing or
        // failing avatarUrl still shows the default avatar; MainActivity.mContext must be non-null
        // here.
        val defaultDrawable:Drawable? = ContextCompat.getDrawable(MainActivity.mContext!!, R.drawable.user_avatar_black)
        val options = RequestOptions()
            .error(defaultDrawable)
            .placeholder(defaultDrawable)
        Glide.with(MainActivity.mContext!!)
            .load(item.avatarUrl)
            .apply(options).into(holder.binding.userImage)
    }
    inner class ViewHolder(var binding: ItemCommunityEventUserBinding) : RecyclerView.ViewHolder(binding.root)
}
