/*
 * Turns a picked image Uri into a local File and uploads a File to S3 through the AWS
 * TransferUtility, returning a URL for the uploaded object. getImageFileFromUri returns a file
 * only when it exists on disk, so its result can go straight to uploadImage. uploadImage picks the
 * staging or live bucket and URL prefix from AppHelper.isStaging, starts the transfer, and then
 * turns the listener callbacks into a suspend result through a CompletableDeferred.
 */
package live.hearo.Utils

import android.content.Context
import android.net.Uri
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import live.hearo.Activity.MainActivity
import live.hearo.Prefs.AppHelper

object HearoFileUtils {

    //region - Image File Handling

    fun getImageFileFromUri(context: Context, imageUri: Uri?): File? {
        // A null Uri returns null at once, before any path lookup.
        if (imageUri == null) return null
        // Any exception from path resolution is printed and swallowed, so the caller gets null,
        // just as for an unresolved path or a missing file.
        try {
            val path = FileUtils().getPathFromUri(context, imageUri)
            if (path != null) {
                val file = File(path)
                if (file.exists()) return file
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Suspends until the transfer listener fires, then returns the public URL built from the same
     * key that was uploaded, or throws the transfer error. The key is a fresh random UUID, so repeated uploads of one file never
     * overwrite each other.
     */
    suspend fun uploadImage(imageFile: File): String {
        val imageName = UUID.randomUUID().toString()
        val observer: TransferObserver
        val transferUrl: String
        // Both branches build the same attachments/<uuid>.jpeg key; only the bucket and the URL
        // prefix depend on the environment.
        if (AppHelper.isStaging) {
            val bucket = "sample-test-bucket"
            val key = "attachments/$imageName.jpeg"
            // The !! throws NullPointerException if MainActivity.mContext has not been set yet.
            observer = AppHelper.getTransferUtility(MainActivity.mContext!!).upload(bucket, key, imageFile)
            transferUrl = Hosts.url("https://test-uploads.example/$key")
        } else {
            val bucket = "sample-live-bucket"
            val key = "attachments/$imageName.jpeg"
            observer = AppHelper.getTransferUtility(MainActivity.mContext!!).upload(bucket, key, imageFile)
            transferUrl = Hosts.url("https://live-uploads.example/$key")
        }

        AppLog.v("DiscordReportHandler.uploadImage STARTED ", transferUrl)
        // The deferred holds the suspend result; once it is finished, any later complete or
        // completeExceptionally call returns false and has no effect.
        val deferred = CompletableDeferred<String>()

        // The listener is attached after upload() has started. Only COMPLETED completes the
        // deferred and onError fails it; other states such as progress do not resolve it.
        observer.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                if (state == TransferState.COMPLETED) {
                    AppLog.v("DiscordReportHandler.onStateChanged", "TransferState.COMPLETED")
                    deferred.complete(transferUrl)
                }
            }
            override fun onError(id: Int, ex: Exception) {
                AppLog.v("DiscordReportHandler.onStateChanged", ex.message)
                deferred.completeExceptionally(ex)
            }
            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                // no-op
            }
        })

        return deferred.await()
    }

    //endregion
}
