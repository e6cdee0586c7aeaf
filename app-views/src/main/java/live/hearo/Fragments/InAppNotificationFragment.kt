/*
 * Shows in-app banners for alerts, chat messages and invites one at a time, each sliding down from
 * above the screen, holding, then sliding back up. The companion functions find this fragment by
 * TAG in MainActivity's fragment manager, add a notification to inAppList and call
 * showInAppNotification. Alerts go to the front of the list and chat messages to the back.
 * showInAppNotification goes ahead only when the TabFragment is in the foreground and no banner
 * animation is running. When a banner's animation ends it hides the layout and calls
 * showInAppNotification again, so queued items show one after another. Tapping a message or invite
 * banner opens the inbox or invites tab through TabFragment.
 */
package live.hearo.Fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import live.hearo.Activity.MainActivity
import live.hearo.Adapter.JoinedUserAdapter
import live.hearo.Model.InAppNotification
import live.hearo.Model.InAppNotification.MessageType
import live.hearo.Model.InAppNotification.MessageType.ALERT
import live.hearo.Model.InAppNotification.MessageType.INVITE
import live.hearo.Model.InAppNotification.MessageType.MESSAGE
import live.hearo.Model.chat.Attachments
import live.hearo.Model.chat.Chat
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.FragmentInappNotificationBinding
import live.hearo.viewmodel.InviteViewModel

class InAppNotificationFragment : Fragment() {

    /**
     * Set in onCreateView; reading it before then throws because it is lateinit.
     */
    lateinit var binding: FragmentInappNotificationBinding

    /**
     * The current down/hold/up sequence; while it is running, showInAppNotification returns
     * without showing anything, so only one banner is ever on screen.
     */
    var bouncer: AnimatorSet? = null
    /**
     * The banner most recently shown; the click listener reads its type to choose where to go.
     */
    private var currentNotification: InAppNotification? = null
    /**
     * Pending banners, taken from index 0; alerts are inserted at index 0 so they go ahead of
     * queued chat messages.
     */
    private var inAppList: ArrayList<InAppNotification> = arrayListOf()

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentInappNotificationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything stays hidden until the first animation's onAnimationStart makes parentLayout
        // visible.
        binding.parentLayout.visibility = View.GONE
        binding.lvAlert.visibility = View.GONE
        binding.lvNotification.visibility = View.GONE

        // Only the message/invite layout has a click action, and an ALERT does nothing here. Both
        // branches clear front fragments before switching tabs, and the safe calls skip both steps
        // when no TabFragment exists.
        binding.lvNotification.setOnClickListener {
            val mTabFragment = HearoUtils.getExistingFragment(TabFragment::class.java)
            currentNotification?.let { notification ->
                if (notification.type == MESSAGE) {
                    mTabFragment?.removeFrontFragments()
                    mTabFragment?.inboxButtonClick()
                } else if (notification.type == INVITE) {
                    mTabFragment?.removeFrontFragments()
                    mTabFragment?.inviteButtonClick()
                }
            }
        }
    }

    /**
     * Fills the sub-layout that matches the type, works out the off-screen offset y and starts a
     * new bouncer, replacing the old reference. Callers must make sure no banner is running.
     */
    private fun showNotification(inAppNotification: InAppNotification) {

        currentNotification = inAppNotification
        // The default -100dp offset is used only for types other than ALERT, MESSAGE and INVITE.
        var y: Float = -HearoUtils.DpToPx(100f)

        if (inAppNotification.type == MessageType.ALERT) {
            binding.lvAlert.visibility = View.VISIBLE
            binding.alertTitle.text = inAppNotification.title
            binding.alertMessage.text = inAppNotification.message
            binding.lvNotification.visibility = View.GONE
            if (inAppNotification.title.isNullOrEmpty()) {
                binding.alertTitle.visibility = View.GONE
            } else {
                binding.alertTitle.visibility = View.VISIBLE
            }
            // The alert text length varies, so lvAlert is measured at up to screen width with
            // unbounded height to get its real height. For example, a measured 240px gives y =
            // -240, and the banner slides from -240 to 0.
            binding.lvAlert.measure(
                View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            y = -binding.lvAlert.measuredHeight.toFloat()
        } else if (inAppNotification.type == MESSAGE || inAppNotification.type == INVITE) {
            // Message and invite banners use a fixed 80dp offset.
            y = -HearoUtils.DpToPx(80f)
            binding.lvAlert.visibility = View.GONE
            binding.lvNotification.visibility = View.VISIBLE
            binding.title.text = inAppNotification.title
            binding.message.text = inAppNotification.message

            // The same avatar drawable serves as placeholder and error image, so a null or failing
            // avatarUrl still shows a picture.
            val placeholderImage = ContextCompat.getDrawable(MainActivity.mContext, R.drawable.user_avatar_white)
            val options = RequestOptions()
                .error(placeholderImage)
                .placeholder(placeholderImage)

            Glide.with(MainActivity.mContext).load(inAppNotification.avatarUrl)
                .apply(options)
                .into(binding.userImage)
        }


        // The full sequence lasts 3000 ms: 500 ms down, 2000 ms hold and 500 ms up.
        val pushDown = ObjectAnimator.ofFloat(binding.parentLayout, "translationY", y, 0f)
        pushDown.duration = 500

        // Animating from 0 to 0 changes nothing; it only fills the time between pushDown and
        // pushUp.
        val hold = ObjectAnimator.ofFloat(binding.parentLayout, "translationY", 0f, 0f)
        hold.duration = 2000

        val pushUp = ObjectAnimator.ofFloat(binding.parentLayout, "translationY", 0f, y)
        pushUp.duration = 500
        bouncer = AnimatorSet()
        // These two play calls chain the steps as pushDown, then hold, then pushUp.
        bouncer!!.play(pushDown).before(hold)
        bouncer!!.play(pushUp).after(hold)

        bouncer!!.addListener(object : AnimatorListenerAdapter() {
            // Hiding the layout and then asking for the next banner is what moves through the
            // queue.
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                //onAnimationEnd: called when the animation has ended
                binding.parentLayout.visibility = View.GONE
                showInAppNotification()
            }

            // The layout becomes visible only as the slide begins, at offset y above its resting
            // place.
            override fun onAnimationStart(animator: Animator) {
                //onAnimationStart: called when animation is started
                binding.parentLayout.visibility = View.VISIBLE
                super.onAnimationStart(animator)
            }
        })
        bouncer!!.start()
    }

    /**
     * Returns without doing anything when the TabFragment is missing or not in the foreground;
     * queued items stay in inAppList until a later call such as checkNotification.
     */
    fun showInAppNotification() {

        val mTabFragment = HearoUtils.getExistingFragment(TabFragment::class.java)
        if (mTabFragment != null && mTabFragment.isForeground) {

            bouncer?.let {
                if (it.isRunning) {
                    return
                }
            }

            bouncer?.let {
                if (it.isRunning) {
                    return
                }
            }

            // Shows the head of the queue, then removes it. showNotification has already started
            // the new bouncer, so any call during this banner returns early.
            if (inAppList.isNotEmpty()) {
                showNotification(inAppList.first())
                inAppList.removeAt(0)
            } else {
                // With an empty queue, the view model's unread inbox entry, if there is one, is
                // shown as an INVITE banner.
                InviteViewModel.getInstance().unReadInbox?.let {
                    val notification = InAppNotification()
                    notification.avatarUrl = it.userData?.avatarUrl
                    notification.title = it.userData?.username
                    notification.message = it.message
                    notification.type = INVITE
                    showNotification(notification)
                }
            }
        }
    }

    companion object {

        /**
         * Every companion lookup uses this tag; if no fragment is found under it, the companion
         * methods do nothing.
         */
        private const val TAG = "InAppNotificationFragment"

        fun newInstance(): InAppNotificationFragment {
            return InAppNotificationFragment()
        }

        /**
         * Lets other code retry showing queued banners, for example after the tab screen returns
         * to the foreground.
         */
        fun checkNotification() {
            val fragment =
                MainActivity.mContext.supportFragmentManager.findFragmentByTag(TAG) as InAppNotificationFragment?
            fragment?.let {
                it.showInAppNotification()
            }
        }

        /**
         * The avatar comes from the saved-user map keyed by senderName, and the title is the
         * sender name passed through getUserWithoutTag.
         */
        fun addChatMessage(chat: Chat) {

            val notification = InAppNotification()
            val user =
                JoinedUserAdapter.getInstance().mUserSavedList[chat.senderName]
            user?.let {
                notification.avatarUrl = user.avatarUrl
            }

            notification.title = HearoUtils.getUserWithoutTag(chat.senderName)
            notification.type = MESSAGE

            // Text is used first. If there is none, only a first attachment of type "suggestion"
            // or "file" gives a message; any other case leaves the message null, and nothing is
            // queued.
            if (chat.message.text != null && chat.message.text.isNotEmpty()) {
                notification.message = chat.message.text
            } else if (chat.message.attachments.size > 0) {
                val attachment = chat.message.attachments[0] as Attachments
                if (attachment.type == "suggestion") {
                    notification.message = "Suggested a video"
                } else if (attachment.type == "file") {
                    notification.message = "Sent a File"
                }
            }

            // Chat messages are added at the end of the list, so they wait behind alerts and
            // earlier messages.
            notification.message?.let {
                if (it.isNotEmpty()) {
                    val fragment =
                        MainActivity.mContext.supportFragmentManager.findFragmentByTag(
                            TAG
                        ) as InAppNotificationFragment?
                    fragment?.inAppList?.add(notification)
                    fragment?.showInAppNotification()
                }
            }
        }

        fun showAlertMessage() {

            val notification = InAppNotification()
            notification.type = ALERT
            notification.title = MainActivity.mContext.getString(R.string.unmute_message_title)
            notification.message = MainActivity.mContext.getString(R.string.unmute_message_desc)

            // Inserted at index 0 so it shows next; a banner already on screen still finishes
            // first.
            val fragment =
                MainActivity.mContext.supportFragmentManager.findFragmentByTag(
                    TAG
                ) as InAppNotificationFragment?
            fragment?.inAppList?.add(0, notification)
            fragment?.showInAppNotification()
        }

        /**
         * Queues a general ALERT at the front; a null or empty title hides the alert title view.
         */
        fun showMessage(message: String, title: String?) {
            val notification = InAppNotification()
            notification.type = ALERT
            notification.message = message
            notification.title = title

            val fragment =
                MainActivity.mContext.supportFragmentManager.findFragmentByTag(
                    TAG
                ) as InAppNotificationFragment?
            fragment?.inAppList?.add(0, notification)
            fragment?.showInAppNotification()
        }

        fun showMessage(message: String) {
            showMessage(message, null)
        }
    }
}
