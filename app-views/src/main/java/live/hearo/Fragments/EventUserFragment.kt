/*
 * Shows the users of one event, which newInstance passes in as a JSON string under EVENT_DATA.
 * onViewCreated parses that string, fills in the header and calls getEventUsers. Swipe-to-refresh
 * calls getEventUsers again, and each call replaces the list adapter. The join button hands the
 * event id to an existing TabFragment and then closes this fragment.
 */
package live.hearo.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import live.hearo.Adapter.UserRecentAdapter
import live.hearo.App.HearoApp
import live.hearo.Model.event.EventData
import live.hearo.Model.user.UserData
import live.hearo.Model.user.Users
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JSON
import live.hearo.Utils.JoinType
import live.hearo.databinding.FragmentEventUserBinding
import live.hearo.network.retrofit.MakeConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventUserFragment : BaseFragment() {
    lateinit var binding: FragmentEventUserBinding
    var eventData: EventData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentEventUserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(arguments!=null) {
            val eventDataString = arguments?.getString(EVENT_DATA)
            if(eventDataString!=null) {
                // If the argument is missing, eventData stays null, so the header and first fetch
                // below are skipped.
                eventData = JSON.parse(eventDataString, EventData::class.java)
            }
        }
        eventData?.run {
            // "Party" is used when the event has no name.
            binding.eventName.text = this.name ?: "Party"
            binding.videoDescription.text = this.video.name?.uppercase() ?: ""
            getEventUsers()
        }
        // -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
        binding.swipeRefreshLayout.setColorSchemeColors(-0x1)
        binding.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(HearoApp.getAppContext(), R.color.gradient))
        binding.swipeRefreshLayout.setOnRefreshListener { getEventUsers() }
        binding.closeButton.setOnClickListener { closeClick() }
        binding.joinButton.setOnClickListener {
            val tabFragment = HearoUtils.getExistingFragment(TabFragment::class.java)
            tabFragment?.run {
                // When no TabFragment exists, nothing is joined, but the screen still closes.
                this.retriveEventData(eventData?.id, JoinType.CONTENT_PAGE)
            }
            closeClick()
        }
    }

    fun closeClick() {
        requestFullScreen()
        mActivity.supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    private fun getEventUsers() {
        val apiClient = HearoApp.getApiClient()
        MakeConnection.execute(apiClient.getEventUsers(eventData?.id!!), object : Callback<Users?> {
            override fun onFailure(call: Call<Users?>, t: Throwable) {
                binding.swipeRefreshLayout.isRefreshing = false
            }

            override fun onResponse(call: Call<Users?>, response: Response<Users?>) {
                // The indicator is cleared on both success and failure, so each refresh ends the
                // spinner.
                binding.swipeRefreshLayout.isRefreshing = false
                // On a non-success response the current list is left unchanged.
                if (response.isSuccessful) {
                    val eventUsers: MutableList<UserData?>? =
                        response.body()?.data?.results
                    // Each successful fetch builds a new adapter with clickable set to false, and
                    // a null results list is passed through as it is.
                    binding.recyclerview.adapter = UserRecentAdapter(eventUsers).apply {
                        this.clickable = false
                    }
                    binding.recyclerview.layoutManager = LinearLayoutManager(context)
                    binding.recyclerview.setHasFixedSize(true)
                }
            }
        })
    }

    companion object {
        const val EVENT_DATA = "event_data"
        /**
         * The event is stored as a JSON string, which onViewCreated parses back into EventData.
         */
        fun newInstance(eventData: EventData): EventUserFragment {
            return EventUserFragment().apply {
                arguments = Bundle().apply {
                    this.putString(EVENT_DATA, JSON.stringify(eventData))
                }
            }
        }
    }
}
