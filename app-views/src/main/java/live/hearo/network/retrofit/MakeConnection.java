/*
 * Runs a Retrofit call asynchronously once the stored auth token is usable, and reports failures
 * before passing them on. execute enqueues at once when AuthData says the token is valid.
 * Otherwise a new thread takes a shared lock, refreshes the Cognito session if the token is still
 * invalid, and then enqueues. proceed wraps the caller's callback so that failures are logged and
 * shown in a dialog on MainActivity.mContext, while the caller still receives every response and
 * failure.
 */
package live.hearo.network.retrofit;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

import java.net.SocketTimeoutException;

import live.hearo.Activity.MainActivity;
import live.hearo.App.HearoApp;
import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.AuthData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.Tracking;
import live.hearo.R;
import live.hearo.network.NetworkUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MakeConnection {
    /**
     * Makes token refreshes one at a time across all execute calls that find the token invalid.
     */
    private static final Object lock = new Object();

    public static <T> void execute(Call<T> call, final Callback<T> result) {
        if (AuthData.isValidToken()) {
            proceed(call, result);
        } else {
            new Thread(() -> {
                synchronized (lock) {
                    // The token is checked again under the lock: when several calls arrive with an
                    // expired token, the first thread refreshes it, and the threads queued behind
                    // it skip a second refresh if a new token has already been stored.
                    if (!AuthData.isValidToken()) {
                        tokenRefresh();
                    }
                    proceed(call, result);
                }
            }).start();
        }
    }

    public static <T> void proceed(Call<T> call, final Callback<T> result) {
        Callback<T> response = new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Both successful and error HTTP responses reach the caller unchanged, so callers
                // must check isSuccessful themselves.
                if (response.isSuccessful()) {
                    result.onResponse(call, response);
                } else {
                    result.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The failure is logged with its URL only when online; a null exception message is
                // logged as Unknown Exception.
                if (NetworkUtil.hasInternet()) {
                    String url = call.request().url().toString();
                    if (t.getMessage() != null) {
                        Tracking.apiError(t.getMessage(), url);
                    } else {
                        Tracking.apiError("Unknown Exception", url);
                    }
                    // A socket timeout goes to the caller without any alert dialog. Every other
                    // failure shows a generic error dialog when online, or a no-internet dialog
                    // when offline, before it reaches the caller.
                    if (t instanceof SocketTimeoutException) {
                        result.onFailure(call, t);
                        return;
                    }
                    MainActivity.mContext.showNetworkAlertDialog(MainActivity.mContext.getString(R.string.some_error_occured));
                } else {
                    MainActivity.mContext.showNetworkAlertDialog(MainActivity.mContext.getString(R.string.no_internet_connection));
                }
                result.onFailure(call, t);
            }
        };
        call.enqueue(response);
    }

    private static <T> void tokenRefresh() {
        PrefsManager prefsManager = new PrefsManager();
        AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                // Stores the new ID token's expiry in preferences and its JWT in AuthData, then
                // calls HearoApp.createApiClient.
                prefsManager.setAccessTokenExpiration(userSession.getIdToken().getExpiration());
                AuthData.setToken(userSession.getIdToken().getJWTToken());
                HearoApp.createApiClient();
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                // When the SDK asks for credentials, the stored guest password for the current
                // environment (staging or production) is paired with the user id it supplies.
                String password;
                if (AppHelper.isStaging) {
                    password = prefsManager.getStagingGuestPassword();
                } else {
                    password = prefsManager.getProductionGuestPassword();
                }
                AuthenticationDetails authenticationDetails = new
                        AuthenticationDetails(userId, password, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
                // MFA and other challenges are continued without supplying any answer.
                multiFactorAuthenticationContinuation.continueTask();
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {
                continuation.continueTask();
            }

            @Override
            public void onFailure(Exception exception) {
            }
        };
        CognitoUser cognitoUser = AppHelper.getCurrentUser();
        // A session is requested only when a current Cognito user exists and the preferences mark
        // the user as logged in; otherwise nothing is refreshed, and execute still enqueues the
        // call with the old token.
        if (cognitoUser != null && new PrefsManager().isLoggedIn()) {
            cognitoUser.getSession(authenticationHandler);
        }
    }
}
