/*
 * Lets the user pick or photograph an image, crops it to a square and uploads it to an S3 bucket
 * as the user's avatar. imagePicker shows a chooser and starts an activity for a result. The host
 * fragment must forward results to onActivityResult, which sends a picked or captured image to
 * UCrop and the cropped file to uploadAvatar. uploadAvatar sets the local file path as the avatar
 * at once and refreshes row 0 of JoinedUserAdapter. It then uploads through TransferUtility,
 * saving the remote URL locally and on the server when the upload completes, or restoring the
 * previous URL on error. Everything goes through MainActivity.mContext.
 */
package live.hearo.handler;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.JoinedUserAdapter;
import live.hearo.App.HearoApp;
import live.hearo.Fragments.BaseFragment;
import live.hearo.Model.user.User;
import live.hearo.Model.user.UserData;
import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.Hosts;
import live.hearo.Utils.ImageUtils;
import live.hearo.network.retrofit.MakeConnection;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AvatarUploader {

    /**
     * Optional; it receives "IMAGE_UPLOADED" when the upload starts, before the transfer has
     * finished.
     */
    public EventListener eventListener;

    /**
     * These three codes tell apart the results that arrive in onActivityResult, so they must not
     * clash with other request codes the fragment uses.
     */
    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_PICK_IMAGE = 102;
    private static final int REQUEST_CROPPED_IMAGE = 103;

    /**
     * Without storage permission this only asks for it with STORAGE_PERMISSION_FOR_GALLARY and
     * returns, showing no dialog, so picking needs a new call once permission is granted.
     */
    public void imagePicker(BaseFragment fragment) {
        if (MainActivity.mContext == null || MainActivity.mContext.isDestroyed() || !fragment.isFragmentActive())
            return;

        if (ContextCompat.checkSelfPermission(MainActivity.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.STORAGE_PERMISSION_FOR_GALLARY);
            return;
        }

        if (!fragment.isFragmentActive())
            return;

        final CharSequence[] items = {
                MainActivity.mContext.getString(R.string.pick_from_camera_roll),
                MainActivity.mContext.getString(R.string.take_picture)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext, R.style.AppCompatAlertDialogStyle);
        // The choice is matched by comparing label text with the string resources, not by index.
        builder.setItems(items, (dialog, item) -> {
            if (MainActivity.mContext == null) return;
            if (items[item].equals(fragment.getString(R.string.take_picture))) {
                // onActivityResult reads the photo from temp_capture_image.jpeg in the external
                // cache dir, so the camera intent has to write it there.
                fragment.startActivityForResult(ImageUtils.getCameraIntent(MainActivity.mContext), REQUEST_TAKE_PHOTO);
            } else if (items[item].equals(MainActivity.mContext.getString(R.string.pick_from_camera_roll))) {
                fragment.startActivityForResult(ImageUtils.getPickerIntent(MainActivity.mContext), REQUEST_PICK_IMAGE);
            }
        });
        builder.show();
    }

    public void onActivityResult(BaseFragment fragment, int requestCode, int resultCode, Intent intent) {
        // Cancelled results, a destroyed activity or an inactive fragment end the flow here.
        if (resultCode != RESULT_OK || MainActivity.mContext.isDestroyed() || !fragment.isFragmentActive())
            return;

        // The millisecond timestamp gives each crop its own file, e.g.
        // temp_crop_image<millis>.jpeg, so earlier crops are not overwritten.
        long timestamp = System.currentTimeMillis();
        Uri destinationUri = Uri.fromFile(new File(MainActivity.mContext.getExternalCacheDir(),  "temp_crop_image" + timestamp  + ".jpeg"));

        // A camera result carries no data of its own, so the crop source is the fixed capture
        // file.
        if (resultCode != 0 && requestCode == REQUEST_TAKE_PHOTO) {
            Uri sourceUri = Uri.fromFile(new File(MainActivity.mContext.getExternalCacheDir(),  "temp_capture_image.jpeg"));
            // The crop is forced to 1:1 and capped at 512x512 pixels, and its result comes back to
            // the fragment as REQUEST_CROPPED_IMAGE.
            UCrop.of(sourceUri, destinationUri)
                    .withAspectRatio(1,1)
                    .withMaxResultSize(512,512)
                    .start(MainActivity.mContext,fragment, REQUEST_CROPPED_IMAGE);
        } else if (requestCode == REQUEST_PICK_IMAGE && intent != null && intent.getData() != null) {
            UCrop.of(intent.getData(), destinationUri)
                    .withAspectRatio(1,1)
                    .withMaxResultSize(512,512)
                    .start(MainActivity.mContext,fragment, REQUEST_CROPPED_IMAGE);
        } else if (requestCode == REQUEST_CROPPED_IMAGE && intent != null && (intent.getData() != null || intent.getExtras() != null)) {
            // The upload starts only if UCrop gave an output path and the file exists there.
            Uri resultUri = UCrop.getOutput(intent);
            if (resultUri != null && resultUri.getPath() != null) {
                File croppedFile = new File(resultUri.getPath());
                if (croppedFile.exists())
                    uploadAvatar(fragment, croppedFile);
            }
        }
    }

    private static final String TEST_BUCKET = "hearo-staging-images";
    private static final String PROD_BUCKET = "hearo-prod-images";

    public void uploadAvatar(BaseFragment fragment, File avatarFile) {
        PrefsManager prefsManager = PrefsManager.getInstance();
        fragment.showProgressBar();
        // The previous URL is saved so onError can put it back. It may be null when there is no
        // user data.
        final String previousAvatarUrl = UserPrefs.getMyUserData() != null ? UserPrefs.getMyUserData().getAvatarUrl() : null;
        // show the local file right away until the upload finishes
        if (UserPrefs.getMyUserData() != null)
            UserPrefs.getMyUserData().setAvatarUrl(avatarFile.getAbsolutePath());
        if (eventListener != null)
            eventListener.onEvent("IMAGE_UPLOADED");
        // Row 0 of the shared adapter is rebound so it shows the new local file before the upload
        // ends.
        JoinedUserAdapter.getInstance().notifyItemChanged(0);
        TransferObserver observer;
        // The object key is user_avatars/<userId>_<millis>.jpeg, and the same key builds the
        // public URL. AppHelper.isStaging picks the bucket and the region in the URL, so each
        // region must match its bucket for the link to resolve.
        long timestamp = System.currentTimeMillis();
        String avatarURL;
        if (AppHelper.isStaging) {
            observer = AppHelper.getTransferUtility(MainActivity.mContext).upload(TEST_BUCKET, "user_avatars/" + prefsManager.getAuthUserId() + "_" + timestamp + ".jpeg", avatarFile);
            avatarURL = Hosts.url("https://" + TEST_BUCKET + ".s3.us-east-2.amazonaws.com/user_avatars/" + prefsManager.getAuthUserId() + "_" + timestamp + ".jpeg");
        } else {
            observer = AppHelper.getTransferUtility(MainActivity.mContext).upload(PROD_BUCKET, "user_avatars/" + prefsManager.getAuthUserId() + "_" + timestamp + ".jpeg", avatarFile);
            avatarURL = Hosts.url("https://" + PROD_BUCKET + ".s3.us-west-2.amazonaws.com/user_avatars/" + prefsManager.getAuthUserId() + "_" + timestamp + ".jpeg");
        }

        // Of all transfer states only COMPLETED is acted on. Progress and other states do nothing.
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    fragment.hideProgressBar();
                    // The server keeps the new avatar, so other users and later sessions see it.
                    UserData update = new UserData();
                    update.setAvatarUrl(avatarURL);
                    // The server's reply is ignored on success and on failure, and the local
                    // avatar URL is set to the remote one either way.
                    MakeConnection.execute(HearoApp.getApiClient().updateMyUser(update), new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                        }
                    });
                    if (UserPrefs.getMyUserData() != null)
                        UserPrefs.getMyUserData().setAvatarUrl(avatarURL);
                    // The dialog and image load happen only while the fragment is active. Glide
                    // loads the bitmap into a target whose callbacks are empty, so nothing is
                    // shown from it.
                    if (fragment.isFragmentActive()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.mContext).create();
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                                (DialogInterface.OnClickListener) (dialog, which) -> {
                                    dialog.cancel();
                                });
                        alertDialog.setMessage(MainActivity.mContext.getString(R.string.avatar_upload_success));
                        alertDialog.show();

                        Glide.with(MainActivity.mContext)
                                .asBitmap()
                                .load(avatarURL)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            // The progress bar is hidden even if the fragment is gone. The avatar goes back to the
            // saved URL and row 0 is rebound, while the error dialog needs an active fragment.
            @Override
            public void onError(int id, Exception ex) {
                fragment.hideProgressBar();
                if (UserPrefs.getMyUserData() != null)
                    UserPrefs.getMyUserData().setAvatarUrl(previousAvatarUrl);
                JoinedUserAdapter.getInstance().notifyItemChanged(0);
                if (fragment.isFragmentActive()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.mContext).create();
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                            (DialogInterface.OnClickListener) (dialog, which) -> {
                                dialog.cancel();
                            });
                    alertDialog.setMessage(MainActivity.mContext.getString(R.string.avatar_upload_failed));
                    alertDialog.show();
                }
            }
        });
    }

}
