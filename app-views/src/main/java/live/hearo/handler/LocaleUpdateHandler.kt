/*
 * Pushes the user's chosen locale to the server and caches the user profile that comes back.
 */
package live.hearo.handler

import android.util.Log
import live.hearo.App.HearoApp
import live.hearo.Model.user.User
import live.hearo.Model.user.UserData
import live.hearo.Prefs.AuthData
import live.hearo.Prefs.UserPrefs
import live.hearo.network.retrofit.MakeConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LocaleUpdateHandler {
    /**
     * Does nothing without an auth token. The request body is a UserData with only locale set.
     */
    fun updateLocale(language:String){
        if (AuthData.getToken() == null)return
        println("updateLocale.toLanguageTag $language")
        val userData = UserData()
        userData.locale = language

        val connection = HearoApp.getApiClient().updateMyUser(userData)
        MakeConnection.execute(connection, object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // The returned user replaces the stored one; a null body or null data leaves
                    // the stored user untouched.
                    body?.data?.let {
                        UserPrefs.setMyUserData(
                            it
                        )
                    }
                } else {
                    // Failures are only logged: there is no retry, and local prefs keep their old
                    // locale.
                    Log.d("Alex", "Update Locale Failed 1")
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
                Log.d("Alex", "Update Locale Failed 2")
            }
        })
    }

}
