/*
 * Shows a per-user reaction animation over the video view. A reaction for a user name is mapped to
 * that user's index in the joined-user list. The row at the same position in the video fragment's
 * reaction RecyclerView then plays a Lottie asset chosen from the reaction text. Rows are never
 * bound with data: the adapter only supplies one blank, hidden row per user in the current call,
 * so the order of the joined-user list and the order of rows here must match.
 */
package live.hearo.Adapter

import android.animation.Animator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import live.hearo.Activity.MainActivity
import live.hearo.Audio.HearoCall
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.ItemReactionBinding

import stadium.voice.User
import stadium.voice.Voice

class ReactionAdapter : RecyclerView.Adapter<ReactionAdapter.Holder>() {
    
    /**
     * One shared instance is created lazily on the first getInstance call and returned on every
     * later call.
     */
    companion object {
        private var sReactionAdapter: ReactionAdapter? = null

        @JvmStatic
        fun getInstance(): ReactionAdapter {
            return if (sReactionAdapter != null) {
                sReactionAdapter!!
            } else {
                sReactionAdapter = ReactionAdapter()
                sReactionAdapter!!
            }
        }
    }

    class Holder(var binding: ItemReactionBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Each row starts hidden with a transparent image, so nothing shows until showReaction
         * makes it visible.
         */
        init {
            binding.reactionView.visibility = View.GONE
            binding.reactionView.setImageResource(R.drawable.circle_transparent)
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(ItemReactionBinding.inflate(LayoutInflater.from(parent.context),parent,false)!!)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {}
    
    /**
     * The row count follows the call's user count, which is 0 when there is no voice session or no
     * user.
     */
    override fun getItemCount(): Int {
        return getMumbleUserCount()
    }
    
    fun onReaction(userName: String, reaction: String) {
        val mumbleUserList =  JoinedUserAdapter.getInstance().mumbleUserList
        // Stays -1 when no joined user's name equals userName, and the method then returns without
        // effect.
        var position = -1
        for ( (index, item) in mumbleUserList.withIndex()) {
            if (User.Name(item) == userName) {
                position = index
                break
            }
        }
        if (position == -1) return
        val videoDisplayFragment = HearoUtils.getVideoFragment()

        val user: Voice.Users? = HearoCall.getUser()
        // The childCount check needs the user's index to be below the number of laid-out rows:
        // index 2 with 3 rows passes, but with 2 rows nothing plays. A row that is not currently
        // laid out gives no holder and is skipped.
        if(videoDisplayFragment!=null && getMumbleUserCount() > 0 && user!=null &&
            videoDisplayFragment.binding.reactionAnimRecyclerView.childCount > position) {
            val viewHolder = videoDisplayFragment.binding.reactionAnimRecyclerView.findViewHolderForAdapterPosition(position)
            if (viewHolder is ReactionAdapter.Holder) showReaction( viewHolder.binding.reactionView,reaction,viewHolder.binding.parentLayout)
        }
    }
    
    private fun showReaction(itemView: LottieAnimationView?, reaction: String, parentLayout: RelativeLayout) {
        if (itemView == null) return
        try {
            val assetList  = MainActivity.mContext.assets.list("reaction_anim")
            // Colons are stripped to form the asset name, so a reaction ":clap:" looks for
            // reaction_anim/clap.json; a name with no matching asset plays nothing.
            val animationFile = reaction.replace(":", "")
            if (assetList != null && assetList.contains("$animationFile.json")) {
                itemView.setAnimation("reaction_anim/$animationFile.json")
                itemView.visibility = View.VISIBLE
                parentLayout.visibility = View.VISIBLE
               // Old listeners are cleared first so that repeated reactions on the same row don't
               // pile up hide callbacks.
               itemView.removeAllAnimatorListeners()
               itemView.addAnimatorListener(object : Animator.AnimatorListener{
                    override fun onAnimationStart(p0: Animator) {
                    }

                    override fun onAnimationEnd(p0: Animator) {
                        itemView.visibility = View.GONE
                        parentLayout.visibility = View.GONE
                    }

                    override fun onAnimationCancel(p0: Animator) {
                    }

                    override fun onAnimationRepeat(p0: Animator) {}
                })
                itemView.playAnimation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reactionVisibility(visible: Int) {
        val videoDisplayFragment = HearoUtils.getVideoFragment()
        videoDisplayFragment?.binding?.reactionAnimRecyclerView?.visibility = visible
    }
    
    private fun getMumbleUserCount(): Int {
        return if (HearoCall.getVoice() != null && HearoCall.getUser() != null)
            HearoCall.getUser()?.userCount()!! else 0
    }
}
