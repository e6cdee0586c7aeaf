/*
 * Tracks the event the user has joined and derives share state from it. Setting the event through
 * setData, setEventData or updateEvent publishes it, signals privacyFlagData so the parent UI
 * refreshes its text, and starts building a short Firebase Dynamic Link whose result arrives later
 * in shareLinkLiveData. shareLinkTap mirrors a stored preference for the share-link hint and is
 * cleared by updateShareLinkTab. The static helpers and link building depend on
 * MainActivity.mContext for scoping, strings and the completion listener.
 */
package live.hearo.viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import live.hearo.Activity.MainActivity;
import live.hearo.Model.event.EventData;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.Hosts;

public class JoinedEventViewModel extends AndroidViewModel {

    private final MutableLiveData<EventData> eventLiveData = new MutableLiveData<>();
    /**
     * The initial true is replaced in the constructor by the stored preference.
     */
    private final MutableLiveData<Boolean> shareLinkTap = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> privacyFlagData = new MutableLiveData<>();
    private final MutableLiveData<String> shareLinkLiveData = new MutableLiveData<>();

    public JoinedEventViewModel(Application application) {
        super(application);
        shareLinkTap.setValue(PrefsManager.getInstance().getShareLinkHelp());
    }

    public static JoinedEventViewModel getInstance() {
        ViewModelProvider mViewModelProvider = new ViewModelProvider(MainActivity.mContext);
        return mViewModelProvider.get(JoinedEventViewModel.class);
    }

    public LiveData<EventData> getData() {
        return eventLiveData;
    }

    /**
     * The event is published before the link is built because loadFirebaseLink reads it back from
     * eventLiveData; a link request starts here and another inside refreshPrivacyFlag, and the
     * identity check in the listener keeps only results for the current event.
     */
    public void setData(EventData mEventData) {
        eventLiveData.setValue(mEventData);
        refreshPrivacyFlag();
        loadFirebaseLink();
    }

    public static void setEventData(EventData mEventData) {
        JoinedEventViewModel instance = getInstance();
        instance.setData(mEventData);
    }

    /**
     * Replaces the event only when the incoming one has the same id as the currently joined event;
     * an event with another id is ignored.
     */
    public static void updateEvent(EventData event) {
        if (event.getId().equals(getEventData().getId())) {
            JoinedEventViewModel instance = getInstance();
            instance.setData(event);
        }
    }

    public static EventData getEventData() {
        JoinedEventViewModel instance = getInstance();
        return instance.getData().getValue();
    }


    /**
     * With no event set this returns true; otherwise it compares the event owner with the
     * signed-in user's id.
     */
    public static Boolean isOwner() {
        EventData event = getEventData();
        if (event == null) return true;
        return event.getOwner().equals(UserPrefs.getMyUserId());
    }


    /**
     * Whether the signed-in user has the role "host" (the role the server gives community-event
     * hosts).
     */
    public static boolean isHost() {
        UserData me = UserPrefs.getMyUserData();
        return me != null && "host".equals(me.getRole());
    }

    public LiveData<Boolean> getShareLinkTap() {
        return shareLinkTap;
    }

    /**
     * The preference is stored first; postValue can be called from any thread and delivers false
     * to observers later on the main thread.
     */
    public void updateShareLinkTab() {
        PrefsManager.getInstance().setShareLinkHelp(false);
        shareLinkTap.postValue(false);
    }

    public LiveData<Boolean> getPrivacyFlagRefresher() {
        return privacyFlagData;
    }

    /**
     * Update share link text and share data
     */
    public void refreshPrivacyFlag() {

        //update link anyway
        loadFirebaseLink();
        //update parent ui for text change
        privacyFlagData.setValue(false);
    }


    /**
     * Each call starts a new link request; the returned LiveData holds null, or the previous link,
     * until a request succeeds.
     */
    public LiveData<String> getShareLink() {
        loadFirebaseLink();
        return shareLinkLiveData;
    }


    /**
     * Does nothing until an event has been set.
     */
    public void loadFirebaseLink() {
        EventData mEventData = eventLiveData.getValue();
        if (mEventData == null) return;

        DynamicLink.SocialMetaTagParameters.Builder mMetaTagParameters = new DynamicLink.SocialMetaTagParameters.Builder();
        mMetaTagParameters.setImageUrl(Uri.parse(Hosts.url("https://cdn.party-app.example/assets/social_image.png")));

        // Only a visible, non-private event puts its name and description into the preview; any
        // other event gets the generic party title and no description.
        if (mEventData.visible && !mEventData.privateFlag) {
            mMetaTagParameters.setDescription(mEventData.getDescription());
            mMetaTagParameters.setTitle(String.format(
                    MainActivity.mContext.getString(R.string.share_link_social_title), mEventData.getName()));    //Sharing link title
        } else {
            mMetaTagParameters.setTitle(MainActivity.mContext.getString(R.string.share_link_social_title_party));    //Sharing link title
        }

        // The deep link path ends with the event's sharing id, and each address passes through
        // Hosts.url.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(Hosts.url("https://party-app.example/party/" + mEventData.getSharingId())))
                .setDomainUriPrefix(Hosts.url("https://link.party-app.example"))
                .setGoogleAnalyticsParameters(
                        new DynamicLink.GoogleAnalyticsParameters.Builder()
                                .setSource("partyapp")
                                .setContent("referral")
                                .setMedium("invite")
                                .build())
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("live.hearo")
                                .build())
                .setSocialMetaTagParameters(mMetaTagParameters.build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("live.hearo")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .build())
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(MainActivity.mContext, task -> {
                    // The == check drops results for an event that has since been replaced: after
                    // setData(A) and then setData(B) before A's link returns, A's result is
                    // ignored and only B's is published. A failed task leaves the previous link in
                    // place.
                    if (task.isSuccessful() && eventLiveData.getValue() == mEventData) {
                        //shortLink
                        ShortDynamicLink shortDynamicLink = task.getResult();
                        if (shortDynamicLink != null && shortDynamicLink.getShortLink() != null) {
                            //setData
                            shareLinkLiveData.setValue(shortDynamicLink.getShortLink().toString());
                        }
                    }
                });
    }


}
