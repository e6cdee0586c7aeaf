/*
 * Completes an account conversion. The constructor posts the marketing choice to convertUser.
 * Whether that call succeeds or fails, the code then re-authenticates the Cognito user for the
 * email with the stored password. After authentication, successful or not, it loads the current
 * user's attributes, stores the email and its verified state, refreshes video data and any open
 * account settings screen, and calls the abstract finished(). Each path that reaches the details
 * request ends in finished(), including a details failure.
 */
package live.hearo.network;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;

import live.hearo.App.HearoApp;
import live.hearo.Fragments.AccountSettingsFragment;
import live.hearo.Fragments.SettingsFragment;
import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.AuthData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.UserPrefs;
import live.hearo.Utils.HearoUtils;
import live.hearo.network.retrofit.MakeConnection;
import live.hearo.viewmodel.VideoViewModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class UpdateRegisterHandler {

    /**
     * The email selects the Cognito user, and the password answers the authentication-details
     * prompt.
     */
    private String mEmailId;
    private String mPassword;
    private PrefsManager mPrefsManager;

    public UpdateRegisterHandler(String emailid, String password, boolean marketing)
    {
        mPrefsManager = new PrefsManager();
        mEmailId = emailid;
        mPassword = password;

        // Starts the request chain from inside the constructor, before any subclass constructor
        // body has run.
        convertUser(marketing);
    }

    /**
     * Called when the details request ends, either with user attributes or with a failure.
     */
    public abstract void finished();

    private void convertUser(boolean marketing) {

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("marketing", marketing);

            // Both callbacks continue the same way, so a failed conversion still refreshes the
            // session.
            MakeConnection.execute(HearoApp.getApiClient().convertUser(paramObject), new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    AppHelper.getUser(mEmailId).getSessionInBackground(mAuthHandler);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    AppHelper.getUser(mEmailId).getSessionInBackground(mAuthHandler);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before
     * convertUser queues the request that uses it.
     */
    private AuthenticationHandler mAuthHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice cognitoDevice) {
            // Saves the ID token's JWT, the username and the token expiry before the user details
            // are loaded.
            AuthData.setToken(userSession.getIdToken().getJWTToken());
            mPrefsManager.setAuthUserId(userSession.getUsername());
            mPrefsManager.setAccessTokenExpiration(userSession.getIdToken().getExpiration());

            detailsHandler();

        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation continuation, String username) {
            // Credentials are supplied on request: the username given by Cognito, the
            // constructor's password, and no validation data.
            continuation.setAuthenticationDetails(new AuthenticationDetails(username, mPassword, null));
            continuation.continueTask();
        }

        @Override
        public void getMFACode(
                MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {

            // MFA and custom challenges are continued without supplying any code or answer.
            multiFactorAuthenticationContinuation.continueTask();
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {

            continuation.continueTask();
        }

        @Override
        public void onFailure(Exception e) {

            // A failed sign-in still goes on to the details request, so finished() is still
            // reached; the details then belong to whatever user AppHelper considers current.
            detailsHandler();
            e.printStackTrace();
        }
    };

    private void detailsHandler() {

        GetDetailsHandler detailsHandler = new GetDetailsHandler() {
            @Override
            public void onSuccess(CognitoUserDetails cognitoUserDetails) {

                // Reads the "email" and "email_verified" attributes. A missing verified attribute
                // parses as false.
                UserPrefs.setDetailsForMail(cognitoUserDetails.getAttributes().getAttributes().get("email"), Boolean.parseBoolean(cognitoUserDetails.getAttributes().getAttributes().get("email_verified")));

                VideoViewModel.getInstance().refreshData();
                SettingsFragment settingsFragment = HearoUtils.getExistingFragment(SettingsFragment.class);
                AccountSettingsFragment accountSettingsFragment = HearoUtils.getExistingFragment(AccountSettingsFragment.class);
                // Only an account settings fragment that already exists is refreshed; nothing is
                // created here.
                if (accountSettingsFragment != null) {
                    accountSettingsFragment.refreshUIForRegister();
                }
                finished();
            }

            @Override
            public void onFailure(Exception exception) {
                finished();
            }
        };
        // Details are requested for AppHelper's current user, not looked up by mEmailId.
        AppHelper.getCurrentUser().getDetailsInBackground(detailsHandler);
    }

}
