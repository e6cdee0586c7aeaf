/*
 * Asks the server whether this app build is still accepted and reports the answer through
 * AppUpdateCallback. checkUpdate sends a version request carrying the user-agent string from
 * getUserAgent. Any HTTP response ends in doWork, and a rejected version calls hasUpdate before
 * that. A transport failure calls only onFailure. The callback must be assigned before checkUpdate
 * runs, because a null callback drops every result.
 */
package live.hearo.Fragments.auth

import android.content.pm.PackageManager
import android.os.Build
import live.hearo.App.HearoApp
import live.hearo.Model.ApiData
import live.hearo.R
import live.hearo.network.NetworkUtil
import live.hearo.network.retrofit.ServiceGenerator
import retrofit2.Call
import retrofit2.Callback

class AppUpdateRepository {
    interface AppUpdateCallback {
        fun hasUpdate(hasUpdate: Boolean)
        fun onFailure(errorMsg: String)
        fun doWork()
    }

    var appUpdateCallback: AppUpdateCallback? = null
    fun checkUpdate() {
        val call = ServiceGenerator.createService().versionCheck(getUserAgent())
        call.enqueue(object : Callback<ApiData> {
            override fun onResponse(call: Call<ApiData>, response: retrofit2.Response<ApiData>) {
                if (response.isSuccessful) {
                    val userObj = response.body()
                    // A body with success == false marks the version as outdated, so hasUpdate is
                    // only ever called with true here.
                    if (userObj != null && userObj.success == false) {
                        appUpdateCallback?.hasUpdate(true)
                    }
                }
                // Runs for every HTTP response, non-2xx ones included, and always after any
                // hasUpdate call.
                appUpdateCallback?.doWork()
            }
            override fun onFailure(call: Call<ApiData>, t: Throwable) {
                if (NetworkUtil.hasInternet()) {
                    appUpdateCallback?.onFailure(HearoApp.getAppContext().getString(R.string.server_error))
                } else {
                    appUpdateCallback?.onFailure(HearoApp.getAppContext().getString(R.string.no_internet))
                }
            }
        })
    }

    private fun getUserAgent(): String {
        var version = ""
        try {
            version = HearoApp.getAppContext().packageManager.getPackageInfo(HearoApp.getAppContext().packageName, 0).versionName ?: version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            version = "Unknown"
        }
        val androidVersion = "Android" + "; " + Build.VERSION.RELEASE
        // For example, versionName 2.3 on Android 13 yields app.example/2.3 (Android; 13);. A null
        // versionName leaves the version part empty.
        return "app.example/$version ($androidVersion);"
    }
}
