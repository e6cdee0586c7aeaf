package live.hearo.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Intents for getting an image: the camera writes into externalCacheDir/temp_capture_image.jpeg
 * (shared through the app's FileProvider), where AvatarUploader and MediaHandler read it back; the
 * picker returns the chosen image's URI.
 */
public class ImageUtils {

    public static final String CAPTURE_FILE_NAME = "temp_capture_image.jpeg";

    public static Intent getCameraIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(context.getExternalCacheDir(), CAPTURE_FILE_NAME);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Intent getPickerIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }
}
