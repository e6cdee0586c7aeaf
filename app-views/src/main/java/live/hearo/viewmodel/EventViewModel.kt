/*
 * Holds the app's event lists as LiveData, filled from network callbacks. loadData starts the
 * community-events and followed-events requests. Community results are filtered by blocked owner
 * and the developer tag, then split into featured and non-featured lists. Followed events live in
 * a private list that isFollowedEvent reads and followCommunityEvent changes before its request
 * and reverts if the request fails. The shared instance is scoped to the ViewModelStore of
 * MainActivity.mContext, so callers going through it share one object while that store lives.
 */
package live.hearo.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import live.hearo.Activity.MainActivity
import live.hearo.App.HearoApp
import live.hearo.Model.event.EventData
import live.hearo.Model.event.Events
import live.hearo.Model.user.RecentUsers
import live.hearo.Model.user.UserData
import live.hearo.Prefs.PrefsManager
import live.hearo.Prefs.UserPrefs
import live.hearo.Utils.JSON
import live.hearo.network.retrofit.MakeConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventViewModel : ViewModel() {

    private val mutableEventData: MutableLiveData<List<EventData>> = MutableLiveData()
    private val mutableCommunityEvent: MutableLiveData<List<EventData>> = MutableLiveData()
    private val mutableFeaturedTagEvent: MutableLiveData<List<EventData>> = MutableLiveData()
    private val mutableFollowedEvents: MutableLiveData<List<EventData>> = MutableLiveData()
    /**
     * Keyed by event id and written only through setUserDataMap; getUserList returns null for any
     * id never stored.
     */
    private val userDataMap: HashMap<String, List<UserData>?> = HashMap()


    /**
     * Read-only views for observers; their values stay null until the first successful response.
     * The followed list has no public view and is read only through isFollowedEvent.
     */
    val eventList: LiveData<List<EventData>?> = mutableEventData
    val communityEvent: LiveData<List<EventData>?> = mutableCommunityEvent
    val featuredTagEvent: LiveData<List<EventData>?> = mutableFeaturedTagEvent


    fun setUserDataMap(eventId: String, userData: List<UserData>) {
        userDataMap.put(eventId, userData)
    }

    fun getUserList(eventId: String): List<UserData>? {
        return userDataMap.get(eventId)
    }


    /**
     * The two requests are independent, so their responses may arrive in either order; each sets
     * only its own LiveData.
     */
    fun loadData() {
        loadCommunityEvents()
        loadMyCommunityEvents();
    }

    private fun loadPublicEvents() {
        val eventsCall = HearoApp.getApiClient().getPublicEvents(100)
        MakeConnection.execute(eventsCall, object : Callback<Events> {
            override fun onFailure(call: Call<Events>, t: Throwable) {}

            override fun onResponse(call: Call<Events>, response: Response<Events>) {
                // A failed call or a non-success status leaves the LiveData unchanged; an alert is
                // shown only when the body has no data but carries a message.
                if (response.isSuccessful) {
                    val events = response.body()
                    events?.data?.let { data ->
                        val filteredList = data.results.filter {
                            // An event is kept only if all four checks pass, so a visible event
                            // with userCount 0 is dropped.
                            val publicEvent = it.userCount > 0 && it.isVisible &&
                                        !UserPrefs.checkBlockedUserList(it.owner) && it.video.url != null
                            publicEvent
                        }.toMutableList()
                        mutableEventData.value = filteredList
                    } ?: run {
                        events?.message?.let { errorMsg ->
                            MainActivity.mContext.showNetworkAlertDialog(errorMsg)
                        }
                    }
                }
            }
        })
    }

    private fun loadCommunityEvents() {
        MakeConnection.execute(HearoApp.getApiClient().getCommunityEvents(100),
            object : Callback<Events> {
                override fun onFailure(call: Call<Events>, t: Throwable) {}
                override fun onResponse(call: Call<Events>, response: Response<Events>) {
                    if (response.isSuccessful) {
                        val events = response.body()
                        events?.data?.let { data ->
                            val isDeveloperMode = PrefsManager.getInstance().getDeveloperMode()
                            val filteredList = data.results.filter {
                                val isDeveloperEvent = it.getTags()?.contains("developer") ?: false
                                (!UserPrefs.checkBlockedUserList(it.owner) && if (isDeveloperMode) true else !isDeveloperEvent)
                            }.toMutableList()
                            // The two filters split filteredList so that each event lands in
                            // exactly one list. Events whose tags are null go to the community
                            // list, because null != true.
                            val featuredEventList = filteredList.filter {
                                it.getTags()?.contains("featured") == true
                            }
                            val communityList = filteredList.filter {
                                it.getTags()?.contains("featured") != true
                            }
                            // Runs on the whole filtered list, featured events included, before
                            // either LiveData is set.
                            getEventFollowers(filteredList)
                            mutableCommunityEvent.value = communityList.toMutableList()
                            mutableFeaturedTagEvent.value = featuredEventList.toMutableList()
                        } ?: run {
                            events?.message?.let { errorMsg ->
                                MainActivity.mContext.showNetworkAlertDialog(errorMsg)
                            }
                        }
                    }
                }
            })

    }

    private fun loadMyCommunityEvents() {

        MakeConnection.execute(HearoApp.getApiClient().getMyCommunityEvents(),
            object : Callback<Events> {
                override fun onResponse(call: Call<Events>, response: Response<Events>) {
                    if (response.isSuccessful) {
                        val events = response.body()
                        events?.data?.let {
                            val list = it.results
                            // Replaces the whole list, so a local follow or unfollow made before
                            // this response arrives is overwritten.
                            mutableFollowedEvents.value = list
                        }
                    }
                }

                override fun onFailure(call: Call<Events>, t: Throwable) {}

            })
    }

    /**
     * Linear scan by id. Returns false while the followed-events response has not yet arrived.
     */
    fun isFollowedEvent(eventId: String): Boolean {
        mutableFollowedEvents.value?.forEach{
            if(it.id == eventId) {
                return  true;
            }
        }
        return false;
    }


    /**
     * The followed list changes locally before the request is sent, and is changed back if the
     * request fails. eventData.id must be non-null or the `!!` throws.
     */
    fun followCommunityEvent(eventData: EventData, follow: Boolean) {
        if (follow) {
            followEvent(eventData)
        } else {
            unFollowEvent(eventData)
        }
        val followReq = if(follow) HearoApp.getApiClient().followCommuntityEvent(eventData.id!!)
            else HearoApp.getApiClient().unFollowCommuntityEvent(eventData.id!!)

        MakeConnection.execute(followReq, object :
            Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (!response.isSuccessful) {
                    // Reverses the local change by applying the opposite operation. After a failed
                    // unfollow the event is appended at the end, so its position in the list can
                    // change.
                    if (follow) unFollowEvent(eventData) else followEvent(eventData)
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                if (follow) unFollowEvent(eventData) else followEvent(eventData)
            }

        })
    }

    private fun followEvent(eventData: EventData) {
        // Copies into a new list so that LiveData gets a new object instead of a mutated previous
        // value. No duplicate check is made, so following an event already in the list adds it a
        // second time.
        val list = ArrayList<EventData>(mutableFollowedEvents.value ?: emptyList())
        list.add(eventData)
        mutableFollowedEvents.value = list
    }

    private fun unFollowEvent(eventData: EventData) {
        val list = ArrayList<EventData>(mutableFollowedEvents.value ?: emptyList())
        // Removes every entry with a matching id, duplicates included.
        val newList = list.filter { it.id != eventData.id }
        mutableFollowedEvents.value = newList
    }


    private fun getEventFollowers(eventList: List<EventData>) {
        val observableList = ArrayList<Observable<RecentUsers>>()
        for (event in eventList) {
            // One members request per event, in the same order as eventList.
            val membersObservable = HearoApp.getApiClient().getEventMembersFork(event.id)
            observableList.add(membersObservable)
        }


        // Skips building a zip when there are no events.
        if (observableList.size > 0) {
            // zip combines the first emission from each members request into one array, which is
            // only printed. An error from any source ends the stream and is passed to the empty
            // error handler. The subscription is not stored or disposed here.
            Observable
                .zip(observableList) { it }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t -> System.out.println("InviteRecentRetriver.Observable accept " + JSON.stringify(t)) },
                    { throwable -> })
        }
    }


    companion object {
        /**
         * Each access asks ViewModelProvider for the model, which returns the same instance for
         * the same owner. The cast throws if MainActivity.mContext is not a ViewModelStoreOwner.
         */
        @JvmStatic
        val instance: EventViewModel
            get() = ViewModelProvider(MainActivity.mContext as ViewModelStoreOwner).get(
                EventViewModel::class.java
            )
    }


}
