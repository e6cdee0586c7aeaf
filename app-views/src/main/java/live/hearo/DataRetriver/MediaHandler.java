/*
 * Shows a choice between gallery and camera, starts the matching activity from the given fragment,
 * and uploads the resulting image file. The host fragment must forward its onActivityResult to
 * this handler, which recognises only its own two request codes. uploadAvatar stores the file
 * under pathName with a random name in a staging or production bucket, chosen by
 * AppHelper.isStaging. Every step reads the static MainActivity.mContext for context.
 */
package live.hearo.DataRetriver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.util.UUID;

import live.hearo.Activity.MainActivity;
import live.hearo.Prefs.AppHelper;
import live.hearo.R;
import live.hearo.Utils.Hosts;
import live.hearo.Utils.ImageUtils;

/**
 * Lets the user pick or capture an image and uploads it under pathName. The resulting public URL
 * is reported through onSuccuss, a failed upload through onFailure.
 */
public abstract class MediaHandler {

    /**
     * Request codes let onActivityResult tell a camera capture from a gallery pick; the two values
     * must stay distinct.
     */
    private static final int REQUEST_TAKE_PHOTO = 101;
    /**
     * Values meant for setPathName; the path becomes the first segment of the stored object's key.
     */
    public static final String PATH_ATTACHMENTS = "attachments";
    public static final String PATH_EVENT_IMAGE = "event_images";

    /**
     * Defaults to the attachments path until setPathName is called.
     */
    String pathName = PATH_ATTACHMENTS;
    String thumbnail = null;
    private static final int REQUEST_PICK_IMAGE = 102;

    protected MediaHandler() {
    }

    public void setPathName(String path) {
        pathName = path;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    public void openImagePicker(Fragment fragment) {

        // Does nothing while the activity is missing or destroyed.
        if (MainActivity.mContext != null && !MainActivity.mContext.isDestroyed()) {
            if (ContextCompat.checkSelfPermission(MainActivity.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When storage permission is missing, this call ends after the request; the dialog
                // appears only when openImagePicker runs again with the permission granted.
                ActivityCompat.requestPermissions(MainActivity.mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.STORAGE_PERMISSION_FOR_GALLARY);
            } else {


                final CharSequence[] items = {MainActivity.mContext.getString(R.string.pick_from_camera_roll), MainActivity.mContext.getString(R.string.take_picture)};

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext, R.style.AppCompatAlertDialogStyle);

                builder.setItems(items, (dialog, item) -> {
                    if (MainActivity.mContext != null) {
                        // The tapped item is identified by comparing its label with the same
                        // string resources, so the two labels must differ.
                        if (items[item].equals(MainActivity.mContext.getString(R.string.take_picture))) {

                            try {
                                fragment.startActivityForResult(ImageUtils.getCameraIntent(MainActivity.mContext), REQUEST_TAKE_PHOTO);
                            } catch (Exception ec) {
                                // A failure to start the camera is printed and swallowed, so no
                                // result and no callback follow.
                                ec.printStackTrace();
                            }

                        } else if (items[item].equals(MainActivity.mContext.getString(R.string.pick_from_camera_roll))) {
                            fragment.startActivityForResult(ImageUtils.getPickerIntent(MainActivity.mContext), REQUEST_PICK_IMAGE);
                        }
                    }
                });
                builder.show();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the host forward every result here; other request codes are ignored.
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_IMAGE) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // The captured photo is read back from a fixed file in the external cache
                // directory rather than from data, and uploaded only if that file exists.
                final Uri imageUri = Uri.fromFile(new File(MainActivity.mContext.getExternalCacheDir(), "temp_capture_image.jpeg"));
                File file = new File(imageUri.getPath());
                if (file.exists()) {
                    uploadAvatar(file);
                }


            } else if (requestCode == REQUEST_PICK_IMAGE) {
                if (data != null && data.getData() != null) {

                    // Turns the picked content Uri into a file path; a null path or a missing file
                    // means no upload and no callback.
                    String realPath = FileUtils.getPath(MainActivity.mContext, data.getData());

                    if (realPath != null) {
                        File file = new File(realPath);
                        if (file.exists()) {
                            uploadAvatar(file);

                        }
                    }
                }
            }
        }
    }

    public void uploadAvatar(File file) {

        // A random UUID gives each upload a fresh key, for example event_images/<uuid>.jpeg when
        // pathName is PATH_EVENT_IMAGE.
        String s3ImgName = UUID.randomUUID().toString();

        TransferObserver observer;
        final String postImageUrl;
        // Bucket and URL are chosen in the same branch, so the reported URL names the same bucket
        // and key that the upload writes.
        if (AppHelper.isStaging) {
            observer = AppHelper.getTransferUtility(MainActivity.mContext).upload("staging-images-bucket",
                    pathName + "/" + s3ImgName + ".jpeg",
                    file);
            // The URL is computed before the transfer starts and is only reported once the
            // transfer completes.
            postImageUrl = Hosts.url("https://staging-images-bucket.storage.example/" + pathName + "/" + s3ImgName + ".jpeg");
        } else {
            observer = AppHelper.getTransferUtility(MainActivity.mContext).upload("prod-images-bucket",
                    pathName + "/" + s3ImgName + ".jpeg",
                    file);
            postImageUrl = Hosts.url("https://prod-images-bucket.storage.example/" + pathName + "/" + s3ImgName + ".jpeg");
        }
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED reports back here; errors reach onFailure below.
                if (state == TransferState.COMPLETED) {
                    onSuccuss(postImageUrl);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                // Transfer errors reach the subclass without the exception.
                onFailure();
            }
        });
    }

    public abstract void onSuccuss(String postImageUrl);

    public abstract void onFailure();

}
