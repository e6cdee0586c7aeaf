/*
 * Fetches the inbox and keeps only entries that are event invitations or request invitations. It
 * then looks up each distinct sender and attaches that user's data to the kept entries before
 * calling the subclass's onSuccess. Control runs from loadInboxFromApi, which filters into the
 * shared inboxDataList, to getUserList, which zips one getUser request per sender. The zip result
 * is then matched back to entries by sender id. The constructor starts the inbox request itself,
 * so results reach a subclass only through onSuccess.
 */
package live.hearo.DataRetriver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.hearo.App.HearoApp;
import live.hearo.Model.inbox.Inbox;
import live.hearo.Model.inbox.InboxData;
import live.hearo.Model.inbox.InboxMetaData;
import live.hearo.Model.user.User;
import live.hearo.Model.user.UserData;
import live.hearo.Utils.JSON;
import live.hearo.network.retrofit.MakeConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class InboxRetriver {
    /**
     * Nothing in this class clears this list, so each loadInboxFromApi call appends to what
     * earlier calls added, and it is the same list object handed to onSuccess on the zip paths.
     */
    private final List<InboxData> inboxDataList;

    protected InboxRetriver() {
        inboxDataList=new ArrayList<>();
        // The fetch starts as soon as the object is built; no separate start call is needed.
        loadInboxFromApi();
    }

    public void loadInboxFromApi() {
        MakeConnection.execute(HearoApp.getApiClient().getInbox(), new Callback<Inbox>() {
            @Override
            public void onResponse(Call<Inbox> call, Response<Inbox> response) {
                // An unsuccessful response, a null body or null data ends here with no onSuccess
                // call, as does onFailure below.
                if (response.isSuccessful()) {

                    Inbox inbox = response.body();

                    if (inbox != null && inbox.getData() != null) {

                        // Sorts the server's list in place, so kept entries enter inboxDataList in
                        // the comparator's order.
                        Collections.sort(inbox.getData(), InboxData.timeComparator);


                        // Distinct sender ids in first-seen order; for senders A, B, A the list
                        // becomes [A, B], so only two user requests are made.
                        List<String> usersList = new ArrayList<>();

                        for (InboxData inboxData : inbox.getData()) {

                            InboxMetaData metaData=inboxData.getInboxMetaData();

                            if(metaData!=null){
                                // Entries without a type or an id are dropped, and so are typed
                                // entries that are neither kind of invitation.
                                if(metaData.getType()!=null && inboxData.getId()!=null) {
                                    if(metaData.isEventInvitation()){
                                        inboxDataList.add(inboxData);
                                        if (!usersList.contains(metaData.getSenderId())) {
                                            usersList.add(metaData.getSenderId());
                                        }
                                    }
                                    else if (metaData.isRequestInvitation()){
                                        inboxDataList.add(inboxData);
                                        if (!usersList.contains(metaData.getSenderId())) {
                                            usersList.add(metaData.getSenderId());
                                        }
                                    }
                                }
                            }
                        }
                        // Runs even when no entry was kept; getUserList then reports an empty
                        // list.
                        getUserList(usersList);
                    }
                }
            }

            @Override
            public void onFailure(Call<Inbox> call, Throwable t) {

            }
        });
    }

    private void getUserList(List<String> usersList) {
        // One request per distinct sender, in usersList order, so the zip array lines up with that
        // order.
        List<Observable<User>> calls= new ArrayList<>();
        for(String id : usersList){
            calls.add(HearoApp.getApiClient().getUser(id));
        }

        // Needed because zip over no sources completes without emitting, which would leave accept
        // and onSuccess uncalled.
        if(calls.size()==0)
        {
            List<InboxData> emptyList=new ArrayList<>();
            onSuccess(emptyList);
            return;
        }
        // zip emits once, after every getUser call has emitted. If any call errors, the whole zip
        // fails, the error is logged and onSuccess gets the entries with their current userData.
        Observable.zip(calls, new Function<Object[], Object>() {
            @Override
            public Object apply(Object[] objects) {
                // Null users or users without data are skipped, so this list can be shorter than
                // objects and is matched by id, not by position.
                List<UserData> userDataList=new ArrayList<>();
                for (Object object : objects) {
                    User user = (User) object;
                    if(user != null && user.getData() != null) {
                        userDataList.add(user.getData());
                    }
                }
                return userDataList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) {
                        System.out.println("InviteRecentRetriver.Observable accept "+ JSON.stringify(object));
                        List<UserData> userList=( List<UserData>)object;

                        // Every entry here was added with non-null metadata, so getInboxMetaData()
                        // is safe; the first user with an equal id wins, and unmatched entries
                        // keep their current userData.
                        for(InboxData inboxData:inboxDataList){
                            String senderId=inboxData.getInboxMetaData().getSenderId();
                            if(senderId!=null) {
                                for (UserData userData : userList) {
                                    if (senderId.equals(userData.getId())) {
                                        inboxData.userData = userData;
                                        break;
                                    }
                                }
                            }
                        }

                        onSuccess(inboxDataList);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        System.out.println("InviteRecentRetriver.Observable Throwable "+ throwable);
                        onSuccess(inboxDataList);
                    }
                });


    }

    /**
     * Receives the shared inboxDataList on the zip paths, delivered on the Android main thread, or
     * a fresh empty list when no sender was requested.
     */
    public abstract void onSuccess(List<InboxData> inboxDataList);
}
