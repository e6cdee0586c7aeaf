/*
 * Drives Google Play in-app updates for MainActivity. Creating an instance registers an
 * install-state listener, checkForUpdate offers an available update, and checkResumeCase reopens
 * an update that is already in progress. Once a flexible download finishes, a snackbar offers a
 * restart through completeUpdate. MainActivity.mContext must be a live Activity both at
 * construction and whenever these methods run.
 */
package live.hearo.handler

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import live.hearo.Activity.MainActivity
import live.hearo.R

class UpdateManager {
    /**
     * Play returns this code to the activity's onActivityResult so the update flow's result can be
     * told apart from other results.
     */
    private val REQUEST_CODE: Int = 301

    private val appUpdateManager: AppUpdateManager =
        AppUpdateManagerFactory.create(MainActivity.mContext)

    fun checkForUpdate(){
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener {appUpdateInfo->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // The flexible flow is preferred whenever Play allows it, and the immediate flow
                // is used otherwise.
                var type = AppUpdateType.IMMEDIATE
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                    type = AppUpdateType.FLEXIBLE;
                }
                // Exceptions from starting the flow are swallowed, so a failed launch leaves the
                // app running without an update prompt.
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        type,
                        MainActivity.mContext as Activity,
                        REQUEST_CODE
                    )
                }catch (e:Exception){
                    //just ignore!
                }

            }
        }

    }
    /**
     * When an update the app started is still in progress, for example after the user left the
     * activity, this reopens it as an immediate update; unlike checkForUpdate, exceptions here are
     * not caught.
     */
    fun checkResumeCase(){
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    MainActivity.mContext as Activity,
                    REQUEST_CODE
                )
            }
        }
    }
    /**
     * Only the DOWNLOADED state leads to any action; every other install state has no effect.
     */
    private val listener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            val bytesDownloaded = state.bytesDownloaded()
            val totalBytesToDownload = state.totalBytesToDownload()
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the app.
            popupSnackbarForCompleteUpdate()
        } else if ((state.installStatus() == InstallStatus.FAILED || state.installStatus() == InstallStatus.PENDING)){

        } else {
            state.installStatus()
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, and listener is declared
     * above, so it is already set when it is registered here.
     */
    init {
        appUpdateManager.registerListener(listener);
    }


    /**
     * The snackbar is anchored to the activity_splash_screen view and stays until acted on;
     * RESTART calls completeUpdate, which installs the downloaded update and restarts the app.
     */
    private fun popupSnackbarForCompleteUpdate() {

        val snackbar = Snackbar.make(
            MainActivity.mContext.findViewById<View>(R.id.activity_splash_screen)!!,
            "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(
            "RESTART",
            View.OnClickListener {

                appUpdateManager.completeUpdate()

            })
        snackbar.setActionTextColor(
            MainActivity.mContext.resources
                .getColor(R.color.red_for_notify)
        )
        snackbar.show()

    }
}
