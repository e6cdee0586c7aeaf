/*
 * Holds the signed-in user's session state in static fields: profile data, email address,
 * verification flag and followed-user ids. Network calls through the API client and Cognito fill
 * this state later in callbacks. Until the profile arrives, the id and name getters fall back to
 * AuthData. The followed-id list loads lazily: a check or edit made before it exists starts a
 * fetch instead of acting. signOut returns every field to its starting value.
 */
package live.hearo.Prefs;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import live.hearo.App.HearoApp;
import live.hearo.Fragments.AccountSettingsFragment;
import live.hearo.Model.invite.Invite;
import live.hearo.Model.invite.InviteData;
import live.hearo.Model.user.User;
import live.hearo.Model.user.UserData;
import live.hearo.Model.user.Users;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.InviteViewModel;
import live.hearo.viewmodel.JoinedEventViewModel;
import live.hearo.viewmodel.UserViewModel;
import live.hearo.viewmodel.UsersRepo;
import live.hearo.viewmodel.VideoViewModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPrefs {

    /**
     * A single space means the address has not been fetched yet, which isMailInfoRetrived tells
     * apart from a real address.
     */
    private static String sMailId = " ";
    /**
     * Starts true, so the user counts as verified until Cognito details say otherwise.
     */
    private static boolean isMailVerified = true;
    /**
     * Null until the first successful fetch; callers use null as the signal to fetch.
     */
    private static ArrayList<String> sFollowedUserList;

    private static UserData sUserData = null;

    public static String getMyUserId() {
        // The loaded profile's id takes priority over the one from AuthData.
        if (sUserData != null && sUserData.getId() != null)
            return sUserData.getId();
        return AuthData.getUserId();
    }

    public static String getMyUserName() {
        if (sUserData != null && sUserData.getUsername() != null)
            return sUserData.getUsername();
        return AuthData.getUserName();
    }

    public static UserData getMyUserData() {
        return sUserData;
    }

    public static void setMyUserData(UserData userData) {
        // Also passes the data to UserViewModel so its observers see the change; null is passed
        // through too.
        sUserData = userData;
        UserViewModel.getInstance().setUserData(userData);
    }

    public static void getMyUserDetails() {
        Call<User> call = HearoApp.getApiClient().getMyUserDetails();
        MakeConnection.execute(call, new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A non-success response or a body without data leaves the stored profile and the
                // Crashlytics keys unchanged.
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (user != null && user.getData() != null) {
                        UserPrefs.setMyUserData(user.getData());
                        // Reads back from sUserData, which setMyUserData has just filled.
                        FirebaseCrashlytics.getInstance().setUserId(sUserData.getId());
                        FirebaseCrashlytics.getInstance().setCustomKey("username", sUserData.getUsername());
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public static boolean isMailVerified() {
        // Returns true in the initial state (" " and true), before any details are fetched.
        return isMailVerified && sMailId != null;
    }

    public static boolean isMailInfoRetrived() {
        // False both for null and for the " " placeholder.
        return sMailId != null && !sMailId.equals(" ");
    }

    public static void setMailId(String mail) {
        sMailId = mail;
    }

    public static String getMailId() {
        return sMailId;
    }

    public static void setDetailsForMail(String email, boolean isMailVerified) {
        // Sets both values directly, without the guest conversion that getDetailForMail performs.
        sMailId = email;
        UserPrefs.isMailVerified = isMailVerified;

    }

    public static void getDetailForMail() {
        GetDetailsHandler detailsHandler = new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                sMailId = cognitoUserDetails.getAttributes().getAttributes().get("email");
                // A missing "email_verified" attribute parses as false; a missing email leaves
                // sMailId null, which makes both email checks return false.
                isMailVerified = Boolean.parseBoolean(cognitoUserDetails.getAttributes().getAttributes().get("email_verified"));
                // Runs after the flag is updated, so the guest check sees the new verification
                // state.
                checkEmailVerifyforGuestUser();
                VideoViewModel.getInstance().refreshData();

                // The account settings screen is refreshed only if it already exists.
                AccountSettingsFragment fragment = HearoUtils.getExistingFragment(AccountSettingsFragment.class);
                if (fragment != null)
                    fragment.refreshUIForRegister();
            }

            @Override
            public void onFailure(Exception exception) {
            }
        };

        CognitoUser user = AppHelper.getCurrentUser();
        // With no current Cognito user, nothing is requested and the handler never runs.
        if(user != null)
            user.getDetailsInBackground(detailsHandler);
    }

    private static void checkEmailVerifyforGuestUser() {
        // Applies only once the profile is loaded, the type is GUEST and the email is verified.
        // The local type becomes REGISTERED before the request is sent, and the empty callbacks
        // never change it back.
        if (sUserData != null && sUserData.getType().equals("GUEST") && isMailVerified) {
            sUserData.setType("REGISTERED");
            convertUser();
        }
    }

    private static void convertUser() {
        try {
            JSONObject body = new JSONObject();
            // The request body always sends marketing set to false.
            body.put("marketing", false);
            Call<Object> call = HearoApp.getApiClient().convertUser(body);
            MakeConnection.execute(call, new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                }
            });
        } catch (Exception e) {

        }
    }

    public static void getFollowedUserId() {
        Call<Users> call = HearoApp.getApiClient().getFollowedUsersList(200);
        MakeConnection.execute(call, new Callback<Users>() {
            @Override
            public void onResponse(Call<Users> call, Response<Users> response) {
                if (response.isSuccessful()) {
                    Users users = response.body();
                    if (users != null && users.getData() != null) {
                        // Each successful response replaces the whole list with the returned
                        // result ids; a failed request keeps the previous list.
                        sFollowedUserList = new ArrayList<>();
                        for (UserData user : users.getData().getResults()) {
                            sFollowedUserList.add(user.getId());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Users> call, Throwable t) {

            }
        });
    }

    private static void getBlockedUserId(){
        UsersRepo.Companion.getInstance().fetchBlockedUserList();
    }
    public static boolean checkFriendList(String userId) {
        // Before the list is loaded this returns false and starts a fetch without waiting for it.
        if(sFollowedUserList != null)
            return sFollowedUserList.contains(userId);
        else
            getFollowedUserId();
        return false;
    }

    public static void addFriendList(String userId) {
        // When the list is not loaded, the id is not added here and only the fetch result counts.
        if(sFollowedUserList != null)
            sFollowedUserList.add(userId);
        else
            getFollowedUserId();
    }

    public static void removeFriendList(String userId){
        if(sFollowedUserList != null)
            sFollowedUserList.remove(userId);
        else
            getFollowedUserId();

    }

    public static boolean checkBlockedUserList(String userId) {
        // Blocked status comes entirely from UsersRepo's own list.
        return UsersRepo.Companion.getInstance().isUserBlockedUser(userId);
    }

    public static void retrivedUserCreds(){
        // Starts both fetches at once, with no ordering between them.
        getFollowedUserId();
        getBlockedUserId();
    }

    public static void signOut() {
        sFollowedUserList = null;
        sUserData = null;
        isMailVerified = true;
        sMailId = " ";
    }

    public static void followUser(String userId) {
        // If the list is not loaded yet, checkFriendList returns false, so the follow request is
        // still sent.
        if(checkFriendList(userId))
            return;
        Call<Object> call = HearoApp.getApiClient().userFollow(userId);
        MakeConnection.execute(call, new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // After a successful follow, the id is added locally; if the list is still
                    // missing, a fetch is started instead.
                    if(sFollowedUserList != null)
                        sFollowedUserList.add(userId);
                    else
                        getFollowedUserId();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

            }
        });
    }

    public static void inviteUser(String mail) {
        // Does nothing unless an event is currently joined.
        if(JoinedEventViewModel.getEventData() != null)
            inviteUser(mail, JoinedEventViewModel.getEventData().getId());
    }

    public static void inviteUser(final String mail, String eventId) {
        InviteData inviteData = new InviteData();
        inviteData.setEventId(eventId);
        inviteData.setRecipient(mail);
        // Requests a reusable invite for the given recipient and event.
        inviteData.setSingleUse(false);

        Call<Invite> call = HearoApp.getApiClient().sentInvitation(inviteData);
        MakeConnection.execute(call, new Callback<Invite>() {
            @Override
            public void onResponse(Call<Invite> call, Response<Invite> response) {
                if (response.isSuccessful()) {
                    Invite invite = response.body();
                    if(invite != null){
                        // A body with data reloads the invite list and logs invite_user. A body
                        // with only a message shows it in an alert.
                        if(invite.getData() != null ) {
                            InviteViewModel.getInstance().loadData();
                            Tracking.inviteUser();
                        }
                        else if(invite.getMessage() != null){
                            HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.unable_to_invite_user), invite.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Invite> call, Throwable t) {

            }
        });

        // Runs right after the request is handed to MakeConnection, whatever the invite's outcome.
        HearoUtils.unBanUser(mail, eventId);
    }
}
