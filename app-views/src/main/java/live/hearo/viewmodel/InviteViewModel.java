/*
 * Keeps the invite screen's user lists, invitations and events, the count of online followed
 * users, and the inbox. loadData runs InviteRecentRetriver, whose onSuccess counts online followed
 * users, sorts three user lists and publishes everything bundled in one InviteUiModel. The lookup
 * methods then search the last published model, and they return null or false until a load has
 * delivered. loadInboxFromApi publishes the inbox, and getUnReadInbox consumes its unread entries
 * one at a time, marking each read both locally and on the server.
 */
package live.hearo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Collections;
import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.DataRetriver.InboxRetriver;
import live.hearo.DataRetriver.InviteRecentRetriver;
import live.hearo.Fragments.InAppNotificationFragment;
import live.hearo.Model.event.EventData;
import live.hearo.Model.inbox.InboxData;
import live.hearo.Model.invite.InviteData;
import live.hearo.Model.user.UserData;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("Convert2Lambda")
public class InviteViewModel extends ViewModel {

    /**
     * Snapshot of one retriever result; the lists are the retriever's own objects, three of them
     * sorted in place before being stored here.
     */
    public static class InviteUiModel {
        public List<UserData> followedByUserList;
        public List<UserData> followedUserList;
        public List<UserData> recentUserList;
        public List<InviteData> invitedList;
        public List<EventData> eventData;
    }

    private MutableLiveData<InviteUiModel> mutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> liveOnlineUsers = new MutableLiveData<>();
    private final MutableLiveData<List<InboxData>> inboxData = new MutableLiveData<>();

    public InviteViewModel() {
    }

    public LiveData<InviteUiModel> getUiData() {
        if (mutableLiveData == null)
            mutableLiveData = new MutableLiveData<>();
        return mutableLiveData;
    }

    public LiveData<Integer> getOnlineUsers() {
        return liveOnlineUsers;
    }

    public void loadData() {
        new InviteRecentRetriver() {
            @Override
            public void onSuccess(List<UserData> followedUserList, List<UserData> followedByUserList, List<UserData> recentUserList,
                                  List<InviteData> inviteData, List<EventData> eventData) {

                // A followed user counts only when isOnline() is true and status is exactly
                // "online"; for example, three followed users with two flagged online but one of
                // those carrying another status gives 1.
                int i = 0;
                for (UserData u : followedUserList) {
                    if (u.isOnline() && u.status.equals("online")) {
                        i++;
                    }
                }
                liveOnlineUsers.setValue(i);

                InviteUiModel mInviteUiModel = new InviteUiModel();
                mInviteUiModel.invitedList = inviteData;
                // Collections.sort reorders the received lists in place with onlineComparator, so
                // the model holds those same list objects, now ordered.
                Collections.sort(followedByUserList, UserData.onlineComparator);
                Collections.sort(recentUserList, UserData.onlineComparator);
                Collections.sort(followedUserList, UserData.onlineComparator);

                mInviteUiModel.followedByUserList = followedByUserList;
                mInviteUiModel.recentUserList = recentUserList;
                mInviteUiModel.followedUserList = followedUserList;
                mInviteUiModel.eventData = eventData;
                // All lists go out in a single setValue, so observers never see a mix of old and
                // new lists.
                mutableLiveData.setValue(mInviteUiModel);
            }
        };
    }


    /**
     * Linear search of the last published invitations for one whose recipient equals the user's
     * id; the first match wins, and null comes back when nothing is loaded or nothing matches.
     */
    public InviteData getInvitedData(UserData mUserData) {

        if (mutableLiveData == null || mutableLiveData.getValue() == null)
            return null;

        List<InviteData> mInviteDataList = mutableLiveData.getValue().invitedList;
        if (mInviteDataList != null) {
            for (InviteData mInviteData : mInviteDataList) {
                if (mInviteData.getRecipient().equals(mUserData.getId()))
                    return mInviteData;
            }
        }
        return null;
    }


    public static InviteViewModel getInstance() {
        ViewModelProvider provider = new ViewModelProvider(MainActivity.mContext);
        return provider.get(InviteViewModel.class);
    }

    /**
     * Reads through getInstance() rather than this object's own fields, so the answer comes from
     * the activity-scoped instance; returns true on the first followed user with the same id.
     */
    public boolean isFollowedUser(UserData userData) {

        if (getInstance().getUiData() != null && getInstance().getUiData().getValue() != null && getInstance().getUiData().getValue().followedUserList != null)
            for (UserData user : getInstance().getUiData().getValue().followedUserList) {
                if (user.getId().equals(userData.getId()))
                    return true;
            }

        return false;
    }

    /**
     * Returns null when the user has no current event id, nothing is loaded, or no event id
     * matches; like isFollowedUser, it reads the activity-scoped instance.
     */
    public EventData getEventData(UserData userData) {
        if (userData.getCurrentEventId() != null &&
                getInstance().getUiData() != null &&
                getInstance().getUiData().getValue() != null &&
                getInstance().getUiData().getValue().eventData != null)

            for (EventData eventData : getInstance().getUiData().getValue().eventData) {
                if (eventData.getId().equals(userData.getCurrentEventId()))
                    return eventData;
            }

        return null;
    }

    public LiveData<List<InboxData>> getInboxData() {

        return inboxData;
    }

    public void loadInboxFromApi() {
        new InboxRetriver() {
            @Override
            public void onSuccess(List<InboxData> body) {
                inboxData.setValue(body);
                // Runs only after setValue, so any read of getInboxData from there already returns
                // the new list.
                InAppNotificationFragment.Companion.checkNotification();
            }
        };
    }

    /**
     * Each call consumes one unread entry; for example, with entries [read, unread, unread] the
     * first call returns index 1, the next returns index 2, and a third returns null.
     */
    public InboxData getUnReadInbox() {
        List<InboxData> list = getInboxData().getValue();
        if (list == null)
            return null;

        for (int i = 0; i < list.size(); i++) {
            InboxData mInboxData = list.get(i);
            if (!mInboxData.getRead()) {
                list.get(i).setRead(true);
                // The entry was changed inside the existing list, so setting that same list again
                // is what notifies observers.
                inboxData.setValue(list);
                markAsRead(mInboxData.getId());
                return mInboxData;
            }
        }

        return null;
    }

    /**
     * Both callbacks are empty, so the local read flag stays set whatever the server answers or if
     * the request fails.
     */
    public void markAsRead(String id) {
        MakeConnection.execute(HearoApp.getApiClient().readInbox(id), new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }
}
