/*
 * Requests and checks the permission used for gallery images and the one for posting
 * notifications. The storage permission depends on SDK level: WRITE_EXTERNAL_STORAGE below Android
 * 13 (TIRAMISU) and READ_MEDIA_IMAGES from 13 on. The results of storage requests arrive in the
 * activity's onRequestPermissionsResult under MainActivity.STORAGE_PERMISSION_FOR_GALLARY.
 */
package live.hearo.handler

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import live.hearo.Activity.MainActivity

object PermissionHandler {

    fun requestStoragePermission(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                MainActivity.STORAGE_PERMISSION_FOR_GALLARY
            )
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                MainActivity.STORAGE_PERMISSION_FOR_GALLARY
            )
        }
    }

    fun checkStoragePermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun isStorageAlwaysNotAllowed(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // shouldShowRequestPermissionRationale is also false before the permission is ever
            // requested, so a true result here means either that it was never asked or that it was
            // permanently denied; it only separates these cases after a denial.
            return !activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            return !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)
        }
    }


    fun requestNotificationPermission(activity: Activity) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions
        // return without a request. On 13 and later the result comes back under request code 1028.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            1028
        )
    }
}
