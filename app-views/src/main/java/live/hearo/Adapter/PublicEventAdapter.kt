/*
 * Binds public events to list rows that show a title, a channel name, a three-letter language
 * label, a thumbnail, a provider logo and a horizontal strip of the event's users. getEventUsers
 * fills the user strip in two steps: it shows at once a list cached in the activity-scoped
 * EventViewModel, then replaces it with the server's list and writes that list back to the cache.
 * A tap opens the event, through TabFragment for community events or by adding an
 * EventUserFragment for others. A long press opens EventMenuDialog for the event owner.
 */
package live.hearo.Adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Locale

import live.hearo.Activity.MainActivity
import live.hearo.App.HearoApp
import live.hearo.Dialog.EventMenuDialog
import live.hearo.Fragments.EventUserFragment
import live.hearo.Fragments.TabFragment
import live.hearo.Model.event.EventData
import live.hearo.Model.user.UserData
import live.hearo.Model.user.Users
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JoinType
import live.hearo.databinding.ItemPublicPartyBinding
import live.hearo.network.retrofit.MakeConnection
import live.hearo.viewmodel.EventViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context must be a FragmentActivity, since getEventUsers casts it to get the shared
 * EventViewModel; any other Context makes that cast throw.
 */
class PublicEventAdapter(val eventData: List<EventData>, private val context: Context) :
    RecyclerView.Adapter<PublicEventAdapter.ItemHolder>() {

    inner class ItemHolder(var binding: ItemPublicPartyBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.userRecyclerView.visibility = View.VISIBLE
            binding.parentLayout.setOnClickListener { click() }
            // Returning true consumes the long press, so releasing the finger does not fire the
            // click listener.
            binding.parentLayout.setOnLongClickListener {
                onLongClick()
                true
            }
        }

        fun click() {
            // A holder whose row is being removed reports NO_POSITION, and returning early keeps
            // it from indexing eventData with -1.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            val data = eventData[bindingAdapterPosition]
            val fragment = HearoUtils.getExistingFragment(
                TabFragment::class.java
            )
            // Both paths require TabFragment to exist: if it is not found, the tap does nothing,
            // even for events that would not use it.
            if (fragment != null && data != null) {
                if (data.isCommunityEvent) {
                    val id: String = data.id
                    fragment.retriveEventData(id, JoinType.CONTENT_PAGE)
                } else {
                    val eventFragment = EventUserFragment.newInstance(data)
                    // The fragment is added over the activity_splash_screen container under the
                    // tag EventUserFragment; commitAllowingStateLoss lets this run after the
                    // activity has saved its state, at the cost of losing the transaction if the
                    // activity is later restored.
                    val fragmentTransaction = MainActivity.mContext.supportFragmentManager
                        .beginTransaction()
                    fragmentTransaction.add(
                        R.id.activity_splash_screen,
                        eventFragment,
                        "EventUserFragment"
                    )
                    fragmentTransaction.commitAllowingStateLoss()
                }
            }
        }

        private fun onLongClick() {
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            val data = eventData[bindingAdapterPosition]
            EventMenuDialog(data.owner)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val binding: ItemPublicPartyBinding =
            ItemPublicPartyBinding.inflate(inflater, parent, false)
        return ItemHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val data = eventData[position]

        val name: String

        // Title and channel start hidden and are shown only when their text is non-empty, so a
        // recycled row never keeps the previous event's text visible.
        holder.binding.videoName.visibility = View.INVISIBLE
        holder.binding.videoChannel.visibility = View.INVISIBLE
        if (data.video != null && data.video.provider != null && data.video.provider.length > 0) {
            val url: String = "https://cdn.provider.example/extractors/images/" + data.video.provider + ".png"
            holder.binding.lvprovideImage.setVisibility(View.VISIBLE)
            Glide.with(HearoApp.getAppContext()).load(url).into(holder.binding.providerImage)
        } else {
            holder.binding.lvprovideImage.setVisibility(View.GONE)
        }

        // The language tag becomes its English display name, cut to three letters plus an
        // ellipsis; for example, de gives German and then Ger.... A name of two letters or fewer
        // is shown whole with the ellipsis.
        if (data.language != null) {
            name = Locale.forLanguageTag(data.language).getDisplayLanguage(Locale.ENGLISH)
            if (name.length > 2) {
                holder.binding.language.setText(name.substring(0, 3) + "...")
            } else holder.binding.language.text = "$name..."
        } else {
            holder.binding.language.text = ""
        }

        if (data.name != null && data.name.length > 0) {
            holder.binding.videoName.text = data.name
            holder.binding.videoName.visibility = View.VISIBLE
        }
        if (data.video != null) {
            if (data.video.name != null && data.video.name.length > 0) {
                holder.binding.videoChannel.text = data.video.name
                holder.binding.videoChannel.visibility = View.VISIBLE
            }
        }
        // Image sources are tried in this order: the event's own thumbnail, the video thumbnail,
        // the video avatar, then a thumbnail that HearoUtils derives from the video URL. With no
        // video at all, img stays null.
        var img: String? = null
        if (data.video != null) {
            img = if (data.thumbnail != null) {
                data.thumbnail
            } else if (data.video.thumbnail != null) {
                data.video.thumbnail
            } else if (data.video.avatar != null) {
                data.video.avatar
            } else {
                null
            }
            if (img == null) img = HearoUtils.getThumbNail(data.video.url)
        }

        if (img != null) {
            // Template thumbnail URLs carry a size placeholder, so thumb-{width}x{height}.jpg is
            // requested as thumb-250x150.jpg; URLs without the placeholder pass through unchanged.
            img = img.replace("{width}x{height}", "250x150")
            val glide = HearoApp.getAppContext()
            val colorDrawable: Drawable? = ContextCompat.getDrawable(
                glide,
                R.drawable.gradient_event
            )
            val options: RequestOptions = RequestOptions().error(colorDrawable)
                .placeholder(colorDrawable)
            Glide.with(glide).load(img).apply(options).into(holder.binding.eventImage)
            holder.binding.eventImage.visibility = View.VISIBLE
        } else {
            // Resetting the drawable before hiding stops a recycled view from holding the previous
            // event's image.
            holder.binding.eventImage.setImageResource(R.drawable.gradient_event)
            holder.binding.eventImage.visibility = View.GONE
        }

        holder.binding.userRecyclerView.visibility = View.GONE
        val recyclerView = holder.binding.userRecyclerView
        getEventUsers(data, recyclerView)
    }

    override fun getItemCount(): Int {
        return eventData.size
    }

    private fun getEventUsers(eventData: EventData, recyclerView: RecyclerView) {
        recyclerView.layoutManager =
            LinearLayoutManager(MainActivity.mContext, LinearLayoutManager.HORIZONTAL, false)
        val eventViewModel: EventViewModel =
            ViewModelProvider(context as FragmentActivity).get(EventViewModel::class.java)
        val id: String = eventData.id
        // The tag records which event this strip now belongs to. The server callback compares
        // against it, so a late response for a row since rebound to another event does not
        // overwrite that event's users.
        recyclerView.tag = id
        // Show cached users first, then refresh from the server
        val userList: List<UserData>? = eventViewModel.getUserList(id)
        // Cached users appear immediately. When nothing is cached, no adapter is set here and the
        // strip waits for the server response.
        if (userList != null) recyclerView.adapter = EventUserAdapter(userList, eventData)
        recyclerView.visibility = View.VISIBLE
        MakeConnection.execute(
            HearoApp.getApiClient().getEventUsers(eventData.id),
            object : Callback<Users> {
                override fun onResponse(call: Call<Users>, response: Response<Users>) {
                    if (response.isSuccessful()) {
                        val users: Users? = response.body()
                        if (users != null && users.getData() != null) {
                            if (recyclerView.tag == eventData.id) {
                            recyclerView.layoutManager =
                                LinearLayoutManager(
                                    MainActivity.mContext,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                                )
                            recyclerView.adapter = EventUserAdapter(
                                users.getData().getResults(),
                                eventData
                            )
                            }
                            val id: String = eventData.id
                            val userList: List<UserData> = users.getData().getResults()
                            // The cache is updated even when the tag no longer matches, so the
                            // next bind of this event shows these users at once.
                            eventViewModel.setUserDataMap(id, userList)
                        }
                    }
                }

                // Failed requests are ignored, leaving whatever the strip already shows.
                override fun onFailure(call: Call<Users>, t: Throwable) {}
            })
    }


}
