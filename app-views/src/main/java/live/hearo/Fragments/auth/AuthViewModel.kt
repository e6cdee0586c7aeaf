/*
 * Drives guest sign-up and login against a Cognito user pool and reports outcomes through
 * signUpListener. signUpWithName runs a version check first, then registers a guest with the app
 * server and stores the returned token as the guest password. signUp then creates the matching
 * Cognito user, and a confirmed sign-up logs in via login. login fetches a session and stores its
 * token and user data in PrefsManager, optionally running a version check alongside it. The
 * onExecuted flag joins the two so success is reported once both finish.
 */
package live.hearo.Fragments.auth

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.amazonaws.AmazonServiceException
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult
import live.hearo.Activity.MainActivity
import live.hearo.App.HearoApp
import live.hearo.Model.HearoResponse
import live.hearo.Model.user.PostUser
import live.hearo.Prefs.AppHelper
import live.hearo.Prefs.AuthData
import live.hearo.Prefs.PrefsManager
import live.hearo.Prefs.Tracking
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.AppLog
import live.hearo.Utils.HearoUtils
import live.hearo.handler.LocaleUpdateHandler
import live.hearo.network.retrofit.ServiceGenerator
import retrofit2.Call
import retrofit2.Callback
import java.util.Locale

class AuthViewModel {
    interface SignUpListener {
        fun onSuccess()
        fun onFailure(errorMsg: String)
    }

    var signUpListener: SignUpListener? = null
    /**
     * Join flag for login with checkUpdate. Whichever of session success or update doWork finishes
     * first sets it, and the second one reports onSuccess.
     */
    private var onExecuted = false
    /**
     * Set when the update check fails, so that a later Cognito failure is not reported a second
     * time.
     */
    private var hasNetworkError = false

    var prefsManager: PrefsManager

    constructor() {
        prefsManager = PrefsManager()
    }

    fun signUpWithName(name: String) {
        val post = PostUser()
        post.type = "GUEST"
        post.username = name
        // The request is only built here; doWork sends it once the version check has answered.
        val call = ServiceGenerator.createService().signUpUser(post)
        val callback = object : Callback<HearoResponse> {
            override fun onResponse(call: Call<HearoResponse>, response: retrofit2.Response<HearoResponse>) {
                if (response.isSuccessful) {
                    val responseObj = response.body()
                    // A 2xx response with success != true or status != 0 reports a failure to
                    // signUpListener.
                    if (responseObj?.success == true && responseObj.status == 0) {
                        val username = responseObj.data.username
                        val id = responseObj.data.id
                        val password = responseObj.data.token
                        // The server token doubles as the Cognito password and is stored
                        // separately per environment.
                        if (prefsManager.isStaging()) {
                            prefsManager.setStagingGuestPassword(password)
                        } else {
                            prefsManager.setProductionGuestPassword(password)
                        }
                        val userAttributes = CognitoUserAttributes()
                        userAttributes.addAttribute("custom:type", "GUEST");
                        userAttributes.addAttribute("custom:signup", username)
                        userAttributes.addAttribute("locale", Locale.getDefault().toLanguageTag())
                        // The server id becomes the Cognito user name, while the chosen name
                        // travels in the custom:signup attribute.
                        signUp(id, username, password, userAttributes)
                    } else {
                        signUpListener?.onFailure("")
                    }
                } else {
                    signUpListener?.onFailure("")
                }
            }

            override fun onFailure(call: Call<HearoResponse>, t: Throwable) {
                signUpListener?.onFailure(t.message ?: "")
            }
        }
        val repository = AppUpdateRepository()
        repository.appUpdateCallback = object : AppUpdateRepository.AppUpdateCallback {
            // Runs after any HTTP answer to the version check, even after hasUpdate, so sign-up
            // still goes ahead for an outdated build.
            override fun doWork() {
                call.enqueue(callback)
            }
            // Sets the shared flag to true whatever the argument is. This requires
            // MainActivity.mContext to be a ViewModelStoreOwner, otherwise the cast throws.
            override fun hasUpdate(hasUpdate: Boolean) {
                (MainActivity.mContext as ViewModelStoreOwner).let {
                    ViewModelProvider(it).get(AppUpdateViewModel::class.java).update.value = true
                }
            }
            // A failed version check reports its message, and the sign-up request is never sent.
            override fun onFailure(errorMsg: String) { signUpListener?.onFailure(errorMsg) }
        }
        repository.checkUpdate()
    }

    fun signUp(
        userId: String,
        userName: String,
        password: String,
        userAttributes: CognitoUserAttributes
    ) {
        val signUpHandler = object : SignUpHandler {
            override fun onSuccess(user: CognitoUser, signUpResult: SignUpResult) {
                // userConfirmed must be non-null or the !! throws. Only a confirmed user is logged
                // in, and an unconfirmed result reports nothing to the listener.
                val isSignUpComplete = signUpResult.userConfirmed!!
                if (isSignUpComplete) {
                    Tracking.createdAccount()
                    login(userName, password, user)
                }
            }

            override fun onFailure(exception: Exception) {
                var error: String
                if (exception is AmazonServiceException) {
                    error = exception.errorMessage
                } else {
                    error = HearoApp.getAppContext().getString(R.string.some_error_occured)
                }
                signUpListener?.onFailure(error)
            }
        }
        AppHelper.getCognitoUserPool().signUpInBackground(
            userId,
            password,
            userAttributes,
            null,
            signUpHandler
        )
    }

    /**
     * Every parameter is optional. Without cognitoUser, the pool's current user is used. Without a
     * password, getAuthenticationDetails continues without setting credentials.
     */
    fun login(
        userName: String? = null,
        password: String? = null,
        cognitoUser: CognitoUser? = null,
        checkUpdate: Boolean = false
    ) {
        // Reset on each call so flags left by an earlier login cannot complete or suppress this
        // one.
        onExecuted = false
        hasNetworkError = false
        val authenticationHandler = object : AuthenticationHandler {
            override fun getAuthenticationDetails(
                authenticationContinuation: AuthenticationContinuation,
                userId: String?
            ) {
                // Credentials are set only when both values are known, but continueTask runs in
                // either case.
                if (password != null && userId != null) {
                    val authenticationDetails = AuthenticationDetails(userId, password, null)
                    authenticationContinuation.setAuthenticationDetails(authenticationDetails)
                }
                authenticationContinuation.continueTask()
            }

            override fun getMFACode(continuation: MultiFactorAuthenticationContinuation) {
                // MFA and custom challenges are continued without supplying any answer.
                continuation.continueTask()
            }

            override fun authenticationChallenge(continuation: ChallengeContinuation) {
                continuation.continueTask()
            }

            override fun onFailure(exception: Exception) {
                // The update check has already reported a failure, so this one is dropped.
                if (hasNetworkError) {
                    return
                }
                var error: String
                if (exception is AmazonServiceException) {
                    error = exception.errorMessage
                } else {
                    error = HearoApp.getAppContext().getString(R.string.login_retrive_error)
                }
                signUpListener?.onFailure(error)
            }

            override fun onSuccess(userSession: CognitoUserSession, newDevice: CognitoDevice?) {
                AppLog.v("AuthenticationHandler.success")
                AuthData.setToken(userSession.idToken.jwtToken)
                prefsManager.setAuthUserId(userSession.username)
                prefsManager.setAccessTokenExpiration(userSession.idToken.expiration)
                HearoApp.createApiClient()
                UserPrefs.getMyUserDetails()
                // A user name is saved only when one was passed, as after a fresh sign-up.
                if (userName != null) {
                    if (prefsManager.isStaging()) {
                        prefsManager.setStagingUserName(userName)
                    } else {
                        prefsManager.setProductionUserName(userName)
                    }
                }
                prefsManager.setLoggedin(true)
                prefsManager.setAlreadyHasID(true)
                // With checkUpdate, success waits for the version check. For example, if doWork
                // ran first it set onExecuted to true, so this branch reports onSuccess now.
                // Otherwise doWork reports it later.
                if (checkUpdate) {
                    if (onExecuted) {
                        signUpListener?.onSuccess()
                    }
                } else {
                    signUpListener?.onSuccess()
                }
                onExecuted = true
                var language = HearoUtils.getLanguage()
                LocaleUpdateHandler.updateLocale(language)
            }
        }

        var user: CognitoUser? = cognitoUser
        if (user == null) {
            user = AppHelper.getCurrentUser()
        }
        // A missing user reports a failure but does not return. The update check still runs, while
        // the safe call below skips the session request.
        if (user == null) {
            signUpListener?.onFailure(HearoApp.getAppContext().getString(R.string.some_error_occured))
        }
        // Check update
        if (checkUpdate) {
            val repository = AppUpdateRepository()
            repository.appUpdateCallback = object : AppUpdateRepository.AppUpdateCallback {
                override fun doWork() {
                    // Mirrors the join in onSuccess and reports success only if the session has
                    // already succeeded.
                    if (onExecuted) {
                        signUpListener?.onSuccess()
                    }
                    onExecuted = true
                }

                override fun hasUpdate(hasUpdate: Boolean) {
                    (MainActivity.mContext as ViewModelStoreOwner).let {
                        ViewModelProvider(it).get(AppUpdateViewModel::class.java).update.value = true
                    }
                }

                // doWork is not called after a failure, so login success is never reported.
                // hasNetworkError keeps a Cognito failure from being reported as well.
                override fun onFailure(errorMsg: String) {
                    hasNetworkError = true
                    signUpListener?.onFailure(errorMsg)
                }
            }
            repository.checkUpdate()
        }
        user?.getSessionInBackground(authenticationHandler)
    }
}
