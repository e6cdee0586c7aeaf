/*
 * Shows one community event and lists its active users, hosts and other members. The event comes
 * from the JSON argument set by newInstance(EventData), or else from JoinedEventViewModel. When an
 * event is found, its name, description, video name and thumbnail are filled in and two requests
 * start; their callbacks fill three recycler views and stop the swipe-refresh spinner. Swipe
 * refresh runs both requests again. The follow state is read once from EventViewModel, then
 * flipped locally by the button and sent back to EventViewModel, and updateFollowUi must run after
 * each change to keep the button text in step.
 */
package live.hearo.Fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import live.hearo.Adapter.UserRecentAdapter
import live.hearo.App.HearoApp
import live.hearo.Model.event.EventData
import live.hearo.Model.user.RecentUsers
import live.hearo.Model.user.UserData
import live.hearo.R
import live.hearo.Utils.JSON
import live.hearo.databinding.FragmentCommunityEventBinding
import live.hearo.network.retrofit.MakeConnection
import live.hearo.viewmodel.EventViewModel
import live.hearo.viewmodel.JoinedEventViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommunityEventFragment : BaseFragment() {

	/**
	 * Set in onCreateView; the request callbacks write to it when they return.
	 */
	lateinit var binding: FragmentCommunityEventBinding
	var eventData : EventData? = null
	var isFollow = false

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = FragmentCommunityEventBinding.inflate(inflater, container, false)
		return binding.getRoot()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		if (arguments != null) {
			val strEventData = requireArguments().getString(EVENT_DATA)
			if (strEventData != null) {
				// The string holds the JSON that newInstance(EventData) wrote under EVENT_DATA.
				eventData = JSON.parse(strEventData, EventData::class.java)
			}
		}

		// The no-argument newInstance leaves no arguments, so the event then comes from the joined
		// event.
		if(eventData == null) eventData = JoinedEventViewModel.getEventData()

        // If the event is still null, no labels are filled and no requests run.
        eventData?.let {
            binding.eventName.text = it.name ?: "Party"
            binding.eventDescription.text = it.description ?: "Party"
            binding.videoName.text = it.video?.name ?: "Party"
            getEventUsers()
            getCommunityUsers()

            val placeholder = ContextCompat.getDrawable(requireContext(), R.drawable.gradient_event)
            val options = RequestOptions()
                    .error(placeholder)
                    .placeholder(placeholder)
            Glide.with(requireActivity()).load(it.thumbnail).apply(options).into(binding.eventImage)

            // Read only here; after this the button's local toggle is the source of the state.
            isFollow = EventViewModel.instance.isFollowedEvent(it.id)

        }


		binding.swipeRefreshLayout.setColorSchemeColors(Color.WHITE)
		binding.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(HearoApp.getAppContext(), R.color.gradient))
		binding.swipeRefreshLayout.setOnRefreshListener {
			// Both requests use eventData?.id!!, which throws on a null event, so refresh stops
			// here instead.
			if (eventData == null) {
				binding.swipeRefreshLayout.setRefreshing(false)
				return@setOnRefreshListener
			}
			getEventUsers()
			getCommunityUsers()

		}

		binding.closeButton.setOnClickListener { closeClick() }

		// Hidden until a response shows that the matching list has entries.
		binding.hostLabel.visibility = View.GONE
		binding.memberLabel.visibility = View.GONE
		binding.activeLabel.visibility = View.GONE

		binding.followButton.setOnClickListener {
			// Flipped before the call, so EventViewModel receives the new state; with no event
			// only the button text changes.
			isFollow = !isFollow
			if (eventData != null) EventViewModel.instance.followCommunityEvent(eventData!!, isFollow)
			updateFollowUi()
		}


		getExistingFragment(TabFragment::class.java)

		updateFollowUi()
	}

	fun updateFollowUi() {
		binding.followButton.text = if (isFollow) getString(R.string.unfollow) else getString(R.string.follow)
	}

	fun closeClick() {
		requestFullScreen()
		// commitAllowingStateLoss lets the removal go ahead even after the activity has saved its
		// state.
		mActivity!!.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
	}

	private fun getEventUsers() {
		MakeConnection.execute(HearoApp.getApiClient().getEventUsers(eventData?.id!!), object : Callback<live.hearo.Model.user.Users?> {
			override fun onResponse(call: Call<live.hearo.Model.user.Users?>, response: Response<live.hearo.Model.user.Users?>) {
				// The spinner stops on any response, error codes included; a failed status leaves
				// the lists as they were.
				binding.swipeRefreshLayout.setRefreshing(false)
				if (response.isSuccessful) {
					var mUserList: List<UserData>? = null
					if (response.body() !== null && response.body()!!.data !== null) mUserList = response.body()!!.data!!.results

					if (mUserList != null && mUserList.isNotEmpty()) {
						binding.activeLabel.visibility = View.VISIBLE
					} else {
						binding.activeLabel.visibility = View.GONE
					}

					// A new adapter is set even for a null or empty list, so rows from an earlier
					// load are replaced.
					val mUserRecentAdapter = UserRecentAdapter(mUserList)
					mUserRecentAdapter.clickable = false

					binding.activeRecyclerview.adapter = mUserRecentAdapter
					binding.activeRecyclerview.layoutManager = LinearLayoutManager(context)
					binding.activeRecyclerview.setHasFixedSize(true)
				}
			}

			override fun onFailure(call: Call<live.hearo.Model.user.Users?>, t: Throwable) {
				binding.swipeRefreshLayout.setRefreshing(false)
			}
		})
	}

	private fun getCommunityUsers() {
		MakeConnection.execute(HearoApp.getApiClient().getEventMembers(eventData?.id!!), object : Callback<RecentUsers?> {
			override fun onResponse(call: Call<RecentUsers?>, response: Response<RecentUsers?>) {
				binding.swipeRefreshLayout.setRefreshing(false)
				if (response.isSuccessful) {
					var mUserList: List<UserData?>? = null
					if(response.body() !== null && response.body()!!.data !== null) mUserList = response.body()!!.data

					if (mUserList != null) {
						// Only the exact role "host" counts as a host. Null entries and every
						// other role go to members, e.g. [host, guest, null] gives 1 host and 2
						// members.
						val hostList: List<UserData?> = mUserList.filter { (it?.role == "host")
						}
						val memberList: List<UserData?> = mUserList.filter { (it?.role != "host")
						}

						// Labels are only ever made visible here, so after a refresh they stay
						// shown even if a list becomes empty.
						if(hostList.isNotEmpty()) binding.hostLabel.visibility = View.VISIBLE
						if(memberList.isNotEmpty()) binding.memberLabel.visibility = View.VISIBLE

						val mUserRecentAdapter = UserRecentAdapter(hostList)
						mUserRecentAdapter.clickable = false

						val mUserRecentAdapter1 = UserRecentAdapter(memberList)
						mUserRecentAdapter1.clickable = false

						binding.hostRecyclerview.adapter = mUserRecentAdapter
						binding.recyclerview.adapter = mUserRecentAdapter1

						binding.recyclerview.layoutManager = LinearLayoutManager(context)
						binding.hostRecyclerview.layoutManager = LinearLayoutManager(context)

						binding.recyclerview.setHasFixedSize(true)
						binding.hostRecyclerview.setHasFixedSize(true)
					}
				}
			}

			override fun onFailure(call: Call<RecentUsers?>, t: Throwable) {
				binding.swipeRefreshLayout.setRefreshing(false)
			}
		})
	}

	companion object {
		const val EVENT_DATA = "event_data"

		fun newInstance(mEventData: EventData): CommunityEventFragment {
			val fragment = CommunityEventFragment()
			val args = Bundle()
			args.putString(EVENT_DATA, JSON.stringify(mEventData))
			fragment.setArguments(args)
			return fragment
		}

		fun newInstance(): CommunityEventFragment {
			return CommunityEventFragment()
		}
	}
}
