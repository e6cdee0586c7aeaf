/*
 * Gathers four lists and then hands them to onSuccess together with the current events of followed
 * users. The lists are invites sent for the currently joined event, followed users, users who
 * follow, and recent users. The constructor starts four independent requests; each stores its
 * result in a field and calls updateAdapter. updateAdapter returns until all four fields are
 * non-null, so the last response to arrive drives the rest. It derives the followed-by and recent
 * display lists, then getEvents fetches events and calls onSuccess. If one of the four requests
 * never stores its list, updateAdapter never gets past its null check.
 */
package live.hearo.DataRetriver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Model.event.Event;
import live.hearo.Model.event.EventData;
import live.hearo.Model.invite.InviteData;
import live.hearo.Model.invite.Invites;
import live.hearo.Model.user.RecentUsers;
import live.hearo.Model.user.UserData;
import live.hearo.Model.user.Users;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.JoinedEventViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class InviteRecentRetriver {
    /**
     * These four fields double as readiness flags: null means that response has not been stored
     * yet.
     */
    private List<UserData> mFollowedUserList;
    private List<UserData> mFollowedByUserList;
    private List<UserData> mRecentUserList;
    private List<InviteData> mInvitedList;


    protected InviteRecentRetriver() {
        // The four requests run independently, so their responses can arrive in any order.
        getInvitesSentList();
        getFollowedUserList();
        getFollowedByUserList();
        getRecentUserList();

    }

    private void getInvitesSentList() {

        MakeConnection.execute(HearoApp.getApiClient().getInviteSentList(), new Callback<Invites>() {
            @Override
            public void onResponse(Call<Invites> call, Response<Invites> response) {
                if (response.isSuccessful()) {
                    Invites invites = response.body();

                    if (invites != null && invites.getData() != null) {
                        // A fresh list replaces any earlier one; it stays empty but non-null when
                        // no event is joined, which still lets updateAdapter proceed.
                        mInvitedList = new ArrayList<>();
                        for(InviteData invite:invites.getData()){
                            if(JoinedEventViewModel.getEventData()!=null && invite.getEventId().equals(JoinedEventViewModel.getEventData().getId()))
                            mInvitedList.add(invite);
                        }
                    }
                    // Here updateAdapter runs only for successful responses, while the
                    // followed-list callbacks below call it for any response.
                    updateAdapter();
                }
            }

            @Override
            public void onFailure(Call<Invites> call, Throwable t) {

            }
        });
    }

    /**
     * The first and last parameters share names with the fields; onSuccess below reads the fields
     * through InviteRecentRetriver.this, which are the same lists when called from updateAdapter.
     */
    private void getEvents(List<UserData> mFollowedUserList, List<UserData> followedByUserList, List<UserData> recentUserList, List<InviteData> mInvitedList) {

        List<Observable<Event>> calls= new ArrayList<>();
        for(UserData userData:mFollowedUserList)
        {
            // Only followed users with a current event id get a lookup, so five followed users of
            // whom two have one yield two requests, and eventData is not index-aligned with
            // mFollowedUserList.
            if (userData.getCurrentEventId() != null) {
                calls.add(HearoApp.getApiClient().getEventById(userData.getCurrentEventId()));
            }
        }
        // zip over no sources would emit nothing, so the no-lookup case calls onSuccess directly
        // with an empty event list.
        if(calls.size()>0){
            Observable.zip(calls, new Function<Object[], Object>() {
                @Override
                public Object apply(Object[] objects) {
                    List<EventData> eventDataList=new ArrayList<>();
                    for (Object object : objects) {
                        Event event = (Event) object;
                        if(event != null && event.getData() != null) {
                            eventDataList.add(event.getData());
                        }
                    }
                    return eventDataList;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object object) {
                            // The cast matches the ArrayList returned by apply above; events with
                            // null data were already skipped there.
                            ArrayList<EventData> eventData=(ArrayList<EventData>)object;
                            onSuccess(InviteRecentRetriver.this.mFollowedUserList,followedByUserList,recentUserList,InviteRecentRetriver.this.mInvitedList,eventData);
                        }
                    }, new Consumer<Throwable>() {
                        // If any event lookup errors, onSuccess is called with an empty event list.
                        @Override
                        public void accept(Throwable throwable) {
                            onSuccess(InviteRecentRetriver.this.mFollowedUserList,followedByUserList,recentUserList,InviteRecentRetriver.this.mInvitedList,new ArrayList<EventData>());
                        }
                    });
        }
        else
            onSuccess(this.mFollowedUserList,followedByUserList,recentUserList,this.mInvitedList, new ArrayList<EventData>());




    }


    private void getFollowedUserList() {

        MakeConnection.execute(HearoApp.getApiClient().getFollowedUsersList(100), new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                if (response.isSuccessful()) {
                    Users users = response.body();

                    if (users != null && users.getData() != null) {
                        // Only the results inside the response data are kept.
                        mFollowedUserList = users.getData().getResults();
                    }
                    else if (users != null && users.getMessage() != null) {
                        // A body with a message but no data shows that message in a dialog on
                        // MainActivity.mContext, and the field stays null.
                        MainActivity.mContext.showNetworkAlertDialog(users.getMessage());
                    }

                }
                // Called for any response; while a field is still null, updateAdapter just
                // returns.
                updateAdapter();
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {

            }
        });
    }

    private void getFollowedByUserList() {
        MakeConnection.execute(HearoApp.getApiClient().getFollowedByUsersList(100), new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                if (response.isSuccessful()) {
                    Users users = response.body();
                    if (users != null && users.getData() != null) {
                        mFollowedByUserList = users.getData().getResults();
                    }
                }
                updateAdapter();
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {

            }
        });
    }

    private void getRecentUserList() {
        MakeConnection.execute(HearoApp.getApiClient().getRecentUsers(15), new Callback<RecentUsers>() {
            @Override
            public void onResponse(Call<RecentUsers> call, Response<RecentUsers> response) {
                if (response.isSuccessful()) {
                    RecentUsers users = response.body();
                    if (users != null && users.getData() != null) {
                        mRecentUserList = users.getData();
                    }
                }
                updateAdapter();
            }

            @Override
            public void onFailure(Call<RecentUsers> call, Throwable t) {

            }
        });
    }


    /**
     * Derives the display lists once all four fields are set. Worked example: followed = [A
     * (friend), B (not friend)] and followedBy = [A, C] give followed-by display [C, B]. A is
     * dropped as a friend and B is appended as a non-friend. With recent [A, B, D], A and B appear
     * among followed users, so the recent display is [D].
     */
    private void updateAdapter() {


        if (mFollowedUserList == null || mFollowedByUserList == null || mRecentUserList == null || mInvitedList == null) {
            return;
        }
        List<UserData> follwedByDisplayList = new ArrayList<>();
        // show user in followed by only when user is not a friend in followed list
        for (UserData userData : mFollowedByUserList) {
            boolean availableInFollowed = false;
            for (UserData followedUser : mFollowedUserList) {
                // A follower is hidden only when the same id is a friend in the followed list; a
                // non-friend match does not hide them.
                if (followedUser.isFriend() && userData.getId().equals(followedUser.getId())) {
                    availableInFollowed = true;
                    break;
                }
            }
            if (!availableInFollowed) {
                follwedByDisplayList.add(userData);
            }
        }

        // followed users who are not friends also go to the followed by list
        for (UserData followedUser : mFollowedUserList) {
            if (!followedUser.isFriend()) {
                follwedByDisplayList.add(followedUser);
            }
        }


        List<UserData> recentDisplayList = new ArrayList<>();
        // show recent list without already followed users, followed by user
        for (UserData recentUser : mRecentUserList) {

            boolean isAlreadyfollowedByUser = false;
            for (UserData followingUser : mFollowedUserList) {
                if (recentUser.getId().equals(followingUser.getId())) {
                    isAlreadyfollowedByUser = true;
                    break;
                }
            }
            // Recent users are checked against the derived followed-by display list, not the raw
            // followed-by list.
            for (UserData followedByUser : follwedByDisplayList) {
                if (recentUser.getId().equals(followedByUser.getId())) {
                    isAlreadyfollowedByUser = true;
                    break;
                }
            }
            if (!isAlreadyfollowedByUser) {
                recentDisplayList.add(recentUser);
            }
        }




        // Passes the raw followed list and invites with the two derived display lists.
        getEvents(mFollowedUserList,follwedByDisplayList,recentDisplayList,mInvitedList);


    }


    /**
     * Called once each time updateAdapter gets past its null check. followedUserList is the full
     * followed list, including non-friends who also appear in FollowedByUserList.
     */
    public abstract void onSuccess(List<UserData> followedUserList,
                                   List<UserData> FollowedByUserList,
                                   List<UserData> RecentListDisplay,
                                   List<InviteData> InviteSent, List<EventData> eventDataList);
}
