/*
 * Shows a chat history in a RecyclerView, choosing one of six row layouts per message from its
 * type and first attachment. getItemViewType maps each Chat to a TYPE_ constant,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder fills the row and, for
 * every type except the fallback, adds the sender avatar, name and time through setUpUserInfo. The
 * sender header is shown only on the last row of a run of messages from the same sender, so it
 * depends on the row after the current one. Long clicks on any row, and taps on avatars and names,
 * open the options popup in the companion object.
 */
package live.hearo.Adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.squareup.picasso.Picasso
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import live.hearo.Activity.MainActivity
import live.hearo.App.HearoApp
import live.hearo.DataRetriver.PartyDataRetriver
import live.hearo.DataRetriver.TvUrlHandler
import live.hearo.Dialog.ChatOptionDialog
import live.hearo.Dialog.OpenLinkDialog
import live.hearo.Fragments.TabFragment
import live.hearo.Model.chat.Attachments
import live.hearo.Model.chat.Chat
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Widgets.CircleImageView
import live.hearo.databinding.ItemChatFileBinding
import live.hearo.databinding.ItemChatImageBinding
import live.hearo.databinding.ItemChatMessageBinding
import live.hearo.databinding.ItemChatSocialBinding
import live.hearo.databinding.ItemChatSuggestionBinding
import live.hearo.databinding.ItemChatUserBinding
import live.hearo.viewmodel.ChatViewModel

/**
 * Holds the list it is given rather than a copy, so addItem also appends to the caller's list, and
 * setData swaps in a new list reference.
 */
class ChatAdapter(private var chatList: MutableList<Chat>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any value without its own branch, including TYPE_UNKNOWN, falls through to the plain
        // user row.
        return when (viewType) {
            TYPE_MESSAGE -> {
                val view = ItemChatMessageBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                MessageViewHolder(view)
            }

            TYPE_IMAGE -> {
                val view = ItemChatImageBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ImageViewHolder(view)
            }

            TYPE_SUGGESTION -> {
                val view = ItemChatSuggestionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SuggestionViewHolder(view)
            }

            TYPE_SOCIAL -> {
                val view = ItemChatSocialBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SocialViewHolder(view)
            }

            TYPE_FILE -> {
                val view = ItemChatFileBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                FileViewHolder(view)
            }

            else -> {
                val view = ItemChatUserBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                OtherViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Listeners are set again on every bind because holders are recycled and would otherwise
        // keep the listener of an earlier chat.
        val chat = chatList[position]
        // Returning true consumes the long click, so no click follows.
        holder.itemView.setOnLongClickListener {
            showDeletePopUp(chat)
            true
        }
        // Each typed holder binds its own content and then receives the same sender header; only
        // the fallback row skips the header.
        if (holder is FileViewHolder) {
            holder.bind(chat, position)
            setUpUserInfo(
                holder.binding.userImage,
                holder.binding.userName,
                position,
                chat,
                holder.binding.tvTime
            )
        } else if (holder is MessageViewHolder) {
            holder.bind(chat, position)
            setUpUserInfo(
                holder.binding.userImage,
                holder.binding.userName,
                position,
                chat,
                holder.binding.tvTime
            )
        } else if (holder is ImageViewHolder) {
            holder.bind(chat, position)
            setUpUserInfo(
                holder.binding.userImage,
                holder.binding.userName,
                position,
                chat,
                holder.binding.tvTime
            )
        } else if (holder is SocialViewHolder) {
            holder.bind(chat, position)
            setUpUserInfo(
                holder.binding.userImage,
                holder.binding.userName,
                position,
                chat,
                holder.binding.tvTime
            )
        } else if (holder is SuggestionViewHolder) {
            holder.bind(chat, position)
            setUpUserInfo(
                holder.binding.userImage,
                holder.binding.userName,
                position,
                chat,
                holder.binding.tvTime
            )
        } else if (holder is OtherViewHolder) {
            // The fallback row shows only the message text, with no avatar, name or time.
            holder.binding.messageView.text = chat.message.text
        }
    }

    /**
     * Decides whether this row carries the sender header by looking at the row after it. The last
     * row always shows it. Otherwise the header is hidden when the next row has the same
     * senderName and userId and is not of type "user". For example, if rows 4, 5 and 6 come from
     * one sender, rows 4 and 5 hide it and row 6 shows it.
     */
    private fun isUserNeedtoShow(position: Int): Boolean {
        val chat = chatList[position]
        var needToShow = true
        val next = position + 1
        if (next < chatList.size) {
            val nextChat = chatList[next]
            // If Type is User or Same as current User
            if (nextChat.type == "user") needToShow = true else if (nextChat.senderName == chat.senderName && nextChat.message.userId == chat.message.userId) needToShow =
                false
        }
        return needToShow
    }

    private fun setUpUserInfo(
        userImage: CircleImageView,
        userName: TextView,
        position: Int,
        chat: Chat,
        tvTime: TextView? = null
    ) {
        // Clears the avatar first so a recycled row never briefly shows another sender's picture
        // while Glide loads.
        userImage.setImageDrawable(null)
        if (isUserNeedtoShow(position)) {
            // Starts with the raw sender name; if the view model finds user data, that username
            // replaces it and the avatar is loaded.
            val user =
                ChatViewModel.getInstance().getUserData(chat)
            if (tvTime != null) tvTime.text = getChatTime(chat)
            userName.text = HearoUtils.getUserWithoutTag(chat.senderName)
            if (user != null) {
                userName.text = HearoUtils.getUserWithoutTag(user.username)
                // The same drawable serves as placeholder and error image, so a failed or missing
                // avatarUrl still shows the default avatar.
                val requestOptions = RequestOptions()
                val placeholderDrawable: Drawable? = ContextCompat.getDrawable(
                    MainActivity.mContext,
                    R.drawable.user_avatar_black
                )
                requestOptions.error(placeholderDrawable)
                requestOptions.placeholder(placeholderDrawable)
                Glide.with(MainActivity.mContext)
                    .load(user.avatarUrl)
                    .apply(requestOptions)
                    .into(userImage)
            }
            userImage.visibility = View.VISIBLE
            userName.visibility = View.VISIBLE
            if (tvTime != null) tvTime.visibility = View.VISIBLE
        } else {
            // Hidden headers use GONE rather than INVISIBLE, so grouped messages collapse and take
            // up no space.
            userImage.visibility = View.GONE
            if (tvTime != null) tvTime.visibility = View.GONE
            userName.visibility = View.GONE
        }
        userImage.setOnClickListener { showDeletePopUp(chat) }
        userName.setOnClickListener { showDeletePopUp(chat) }
    }

    /**
     * Parses the created timestamp as a GMT ISO string with milliseconds and formats it in the
     * device's default zone. A message from the current day and year gives something like "Today,
     * 09:05 PM"; older ones use the dd/MM/yy pattern. If parse returns null the current time is
     * used, and any thrown exception, such as an unparseable string, gives an empty string.
     */
    private fun getChatTime(chat: Chat): String {
        try {
            val currentDate = Calendar.getInstance()
            val calendar = Calendar.getInstance()
            val sdf: SimpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            val date = sdf.parse(chat.message.created) ?: Date()
            calendar.time = date
            // Both calendars use the default zone, so "today" means the local day, not the GMT day
            // of the raw string.
            if (currentDate[Calendar.DAY_OF_YEAR] == calendar[Calendar.DAY_OF_YEAR] && currentDate[Calendar.YEAR] == calendar[Calendar.YEAR]) {
                val dateFormat: DateFormat =
                    SimpleDateFormat("hh:mm a", Locale.getDefault())
                return "Today, " + dateFormat.format(date)
            } else {
                val date_: String =
                    SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(date)
                return  date_
            }
        } catch (e: Exception) {
            return ""
        }
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    /**
     * Appends at the end and notifies only that index; after the add, a list of four items
     * notifies position 3, avoiding a full rebind.
     */
    fun addItem(item: Chat) {
        chatList.add(item)
        notifyItemInserted(chatList.size - 1)
    }

    /**
     * Replaces the whole list and rebinds every row, since no per-item change is known.
     */
    fun setData(chatList: MutableList<Chat>) {
        this.chatList = chatList
        notifyDataSetChanged()
    }

    /**
     * Only chats of type "message" get a typed layout; everything else is TYPE_UNKNOWN. Among
     * messages, the type of the first attachment decides. For example, a "file" attachment whose
     * url HearoUtils.isImageUrl accepts becomes TYPE_IMAGE, and any other file becomes TYPE_FILE.
     * An unknown attachment type, a null one, or no attachments keeps TYPE_MESSAGE.
     */
    override fun getItemViewType(position: Int): Int {
        val chat = chatList[position]
        var viewType = TYPE_UNKNOWN
        if (chat.type == "message") {
            viewType = TYPE_MESSAGE
            if (chat.message.attachments != null && chat.message.attachments.size > 0) {
                val attachements = chat.message.attachments[0]
                if (attachements.type != null) {
                    viewType = if (attachements.type == "social") {
                        TYPE_SOCIAL
                    } else if (attachements.type == "suggestion") {
                        TYPE_SUGGESTION
                    } else if (attachements.type == "file") {
                        if (HearoUtils.isImageUrl(attachements.url)) TYPE_IMAGE else TYPE_FILE
                    } else TYPE_MESSAGE
                }
            }
        }
        return viewType
    }

    /**
     * Used for every chat that is not a message. A tap asks the existing TabFragment, if there is
     * one, for full screen.
     */
    private class OtherViewHolder(var binding: ItemChatUserBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val fragment = HearoUtils.getExistingFragment(TabFragment::class.java)
                fragment?.requestFullScreen()
            }
        }

    }

    private inner class MessageViewHolder(var binding: ItemChatMessageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * A text that URLUtil accepts as a URL is shown in blue without the edited marker; other
         * text is shown in white, with the localized edited label appended in parentheses when the
         * message was edited.
         */
        fun bind(
            chat: Chat,
            position: Int
        ) {
            if (chat.message != null && chat.message.text != null) {
                val text = chat.message.text
                if (URLUtil.isValidUrl(text)) {
                    binding.tvText.text = text
                    binding.tvText.setTextColor(
                        ContextCompat.getColor(
                            MainActivity.mContext,
                            R.color.blue
                        )
                    )
                } else {
                    if (chat.message.edited) binding.tvText.text =
                        "$text (${MainActivity.mContext.getString(R.string.edited)})"
                    else
                        binding.tvText.text = text
                    binding.tvText.setTextColor(
                        ContextCompat.getColor(
                            MainActivity.mContext,
                            R.color.white
                        )
                    )
                }
            }
            // The click is set on the parent layout, separate from the row's long click set in
            // onBindViewHolder.
            binding.parentLayout.setOnClickListener { submit(chat) }

        }

        /**
         * A plain-text or null message opens the options popup, while a URL message opens the link
         * dialog with that text.
         */
        private fun submit(chat: Chat) {
            if (chat.message == null || !URLUtil.isValidUrl(chat.message.text))
                showDeletePopUp(chat)
            else
                OpenLinkDialog(chat.message.text)
        }
    }

    private inner class ImageViewHolder(var binding: ItemChatImageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            chat: Chat,
            position: Int
        ) {
            if (chat.message != null && chat.message.attachments != null && chat.message.attachments.size > 0) {
                val attachment = chat.message.attachments[0]
                val placeholder: Drawable? = ContextCompat.getDrawable(
                    HearoApp.getAppContext(),
                    R.drawable.image_placeholder
                )
                // Clears the old bitmap before Picasso starts, so a recycled row shows the
                // placeholder rather than a previous image.
                binding.imageView.setImageDrawable(null)
                Picasso.get().load(attachment.url).placeholder(placeholder!!)
                    .into(binding.imageView)
                binding.imageView.visibility = View.VISIBLE
                // A tap opens the first attachment's url as a web page.
                binding.root.setOnClickListener {
                    HearoUtils.openWebPage(chat.message.attachments[0].url)
                }
            } else binding.imageView.visibility = View.GONE

        }
    }

    private inner class SocialViewHolder(var binding: ItemChatSocialBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            chat: Chat,
            position: Int
        ) {
            // Hides and clears the preview image by default; it comes back only when the
            // attachment has an image.
            binding.imageView.setImageDrawable(null)
            binding.imageView.visibility = View.GONE
            if (chat.message != null && chat.message.attachments != null && chat.message.attachments.size > 0) {
                val attachment = chat.message.attachments[0]
                if (attachment.image != null) {
                    Picasso.get().load(attachment.image).into(binding.imageView)
                    binding.imageView.visibility = View.VISIBLE
                }
                binding.tvTitle.text = attachment.title
                binding.tvDescription.text = attachment.description
                // The tap passes the message text, not the attachment url, to the link dialog.
                binding.root.setOnClickListener { OpenLinkDialog(chat.message.text) }
            }
        }
    }

    private inner class SuggestionViewHolder(var binding: ItemChatSuggestionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            chat: Chat,
            position: Int
        ) {
            // Hides the optional message line first, so a recycled row does not keep text from an
            // earlier suggestion.
            binding.imageView.setImageDrawable(null)
            binding.tvMessage.visibility = View.GONE
            if (chat.message.attachments.size > 0) {
                val attachment: Attachments = chat.message.attachments.get(0)
                binding.tvDescription.text = attachment.video.name
                binding.tvChannel.text = attachment.video.channel
                binding.imageView.visibility = View.VISIBLE
                Glide.with(MainActivity.mContext).load(attachment.video.thumbnail)
                    .into(binding.imageView)
                // The message text is shown under the video card only when it is non-empty.
                if (chat.message != null && chat.message.text != null && chat.message.text.length > 0) {
                    binding.tvMessage.visibility = View.VISIBLE
                    binding.tvMessage.text = chat.message.text
                }
            } else {
                binding.imageView.visibility = View.GONE
            }
            // A tap builds video event data from the first attachment's video url, name and
            // thumbnail and hands it to TvUrlHandler only when PartyDataRetriver returns a
            // non-null result.
            binding.root.setOnClickListener {
                val attachment: Attachments = chat.message.attachments.get(0)
                val videoEventData = PartyDataRetriver.getVideoEventData(
                    attachment.video.url,
                    attachment.video.name,
                    attachment.video.thumbnail
                )
                if (videoEventData != null) TvUrlHandler(videoEventData)
            }
        }
    }

    private inner class FileViewHolder(var binding: ItemChatFileBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            chat: Chat,
            position: Int
        ) {
            if (chat.message != null && chat.message.attachments != null && chat.message.attachments.size > 0) {
                val attachment: Attachments = chat.message.attachments.get(0)
                binding.tvTitle.text = attachment.filename
                // The description is always the fixed view_in_chrome string, whatever the file is.
                binding.tvDescription.text = MainActivity.mContext.getString(R.string.view_in_chrome)
                // A tap opens the first attachment's url as a web page.
                binding.root.setOnClickListener { HearoUtils.openWebPage(chat.message.attachments.get(0).url) }
            } else  {
                // With no attachment, the title and description are hidden.
                binding.tvTitle.visibility = View.GONE
                binding.tvDescription.visibility = View.GONE
            }
        }
    }

    /**
     * The TYPE_ values link getItemViewType to the branches of onCreateViewHolder; a new row type
     * needs a constant, a mapping there and a branch here.
     */
    companion object {
        const val TYPE_UNKNOWN = -1
        const val TYPE_MESSAGE = 1
        const val TYPE_IMAGE = 2
        const val TYPE_SUGGESTION = 3
        const val TYPE_SOCIAL = 4
        const val TYPE_FILE = 5

        /**
         * While the keyboard is visible, a press asks TabFragment for full screen instead of
         * opening ChatOptionDialog, so the options dialog opens only when the keyboard is hidden.
         */
        fun showDeletePopUp(chat: Chat) {
            if (MainActivity.mContext.isKeyboardVisble()) HearoUtils.getExistingFragment(TabFragment::class.java).requestFullScreen()
            else ChatOptionDialog(chat).show()
        }

    }

}
