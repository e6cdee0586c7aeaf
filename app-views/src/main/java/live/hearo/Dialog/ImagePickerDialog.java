/*
 * Shows an image-source dialog for the event settings screen and uploads the chosen image with the
 * AWS transfer utility. openImagePicker checks the storage permission, shows the dialog and starts
 * the camera or gallery from the fragment. onActivityResult takes the returned codes, turns them
 * into a file and calls uploadAvatar. The object key and the public URL are both built from
 * pathName and one random UUID, and the subclass learns the outcome through onSuccuss or
 * onFailure.
 */
package live.hearo.Dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.util.UUID;

import live.hearo.Activity.MainActivity;
import live.hearo.Fragments.EventSettingsFragment;
import live.hearo.Prefs.AppHelper;
import live.hearo.R;
import live.hearo.Utils.ImageUtils;
import live.hearo.databinding.DialogImagePickerBinding;

/**
 * Lets the user take or pick an image, then uploads it and passes the resulting URL to onSuccuss,
 * or calls onFailure when the upload fails. Subclasses supply onSuccuss, onFailure and showLoading.
 */
public abstract class ImagePickerDialog extends Dialog {
    public static final String PATH_ATTACHMENTS = "attachments";
    public static final String PATH_EVENT_IMAGE = "event_images";
    DialogImagePickerBinding binding;
    /**
     * Folder prefix for both the key and the URL; it defaults to PATH_ATTACHMENTS, and
     * PATH_EVENT_IMAGE is the other defined value.
     */
    String pathName = PATH_ATTACHMENTS;
    String thumbnail = null;

    public ImagePickerDialog() {
        super(MainActivity.mContext);
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on its first show(), so binding exists only after the dialog has
        // been shown once.
        binding = DialogImagePickerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Does nothing when the main activity is missing or destroyed. Without the storage permission
     * it only requests it, under STORAGE_PERMISSION_FOR_GALLARY, and shows nothing. Otherwise
     * show() runs before the listeners are set, because show() is what creates the binding. The
     * camera and the picker are started from the fragment, so their results go to that fragment
     * under codes 101 and 102.
     */
    public void openImagePicker(EventSettingsFragment eventSettingsFragment) {
        if (MainActivity.mContext != null && !MainActivity.mContext.isDestroyed()) {
            if (ContextCompat.checkSelfPermission(MainActivity.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        MainActivity.mContext,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MainActivity.STORAGE_PERMISSION_FOR_GALLARY);
            } else {
                show();
                binding.openCamera.setOnClickListener(v -> {
                    // Building the camera intent can throw; the exception is only printed and the
                    // dialog stays open.
                    try {
                        Intent cameraIntent = ImageUtils.getCameraIntent(MainActivity.mContext);
                        eventSettingsFragment.startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
                        cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                binding.openPicker.setOnClickListener(v -> {
                    Intent pickerIntent = ImageUtils.getPickerIntent(MainActivity.mContext);
                    eventSettingsFragment.startActivityForResult(pickerIntent, REQUEST_PICK_IMAGE);
                    cancel();
                });
                binding.clearButton.setOnClickListener(v -> {
                    eventSettingsFragment.removeImage();
                    cancel();
                });
            }
        }
    }

    /**
     * Acts only on the two request codes with RESULT_OK. A cancelled capture or pick does nothing
     * and calls no callback.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if ((requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_IMAGE) && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // The capture is read from a fixed file name in the external cache directory
                    // and is uploaded only if that file exists.
                    final Uri resultUri = Uri.fromFile(new File(MainActivity.mContext.getExternalCacheDir(), "temp_capture_image.jpeg"));
                    File file = new File(resultUri.getPath());

                    if (file.exists()) {
                        uploadAvatar(file);
                    }
                    break;
                case REQUEST_PICK_IMAGE:
                    if (data != null && data.getData() != null) {
                        // The returned URI is resolved to a file path. A null path or a missing
                        // file stops here, without showing loading or calling either callback.
                        String imagePath = FileUtils.getPath(MainActivity.mContext, data.getData());
                        if (imagePath != null) {
                            File image = new File(imagePath);
                            if (image.exists()) {
                                uploadAvatar(image);
                            }
                        }
                    }
                    break;
            }
        }
    }

    public abstract void onSuccuss(String value);

    public abstract void onFailure();

    public abstract void showLoading();

    /**
     * showLoading runs first. The file then goes to the staging or the production bucket,
     * depending on AppHelper.isStaging. With pathName "event_images" and uuid "abc", both the key
     * and the tail of imageUrl are "event_images/abc.jpeg". imageUrl is set before the transfer
     * starts but is passed on only when the transfer completes.
     */
    public void uploadAvatar(File file) {
        showLoading();

        String imageUrl;
        TransferObserver observer;
        String uuid = UUID.randomUUID().toString();
        if (AppHelper.isStaging) {
            String mBucketName = "staging-images-bucket";
            observer = AppHelper.getTransferUtility(MainActivity.mContext)
                    .upload(mBucketName, pathName + "/" + uuid + ".jpeg", file);
            imageUrl = "https://staging-images.example/" + pathName + "/" + uuid + ".jpeg";
        } else {
            String mBucketName = "prod-images-bucket";
            observer = AppHelper.getTransferUtility(MainActivity.mContext)
                    .upload(mBucketName, pathName + "/" + uuid + ".jpeg", file);
            imageUrl = "https://prod-images.example/" + pathName + "/" + uuid + ".jpeg";
        }

        // onSuccuss fires only on COMPLETED and onFailure on an error; other states never call back.
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    onSuccuss(imageUrl);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                onFailure();
            }
        });
    }

    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_PICK_IMAGE = 102;
}
