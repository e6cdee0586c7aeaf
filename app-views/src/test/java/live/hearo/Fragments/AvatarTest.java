package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import live.hearo.AppRunner;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The own avatar: picked from the photos in Settings, cropped, uploaded to S3 and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends AppRunner {

    @Test
    public void pickedPhotoIsUploadedAndTheServerKeepsItsUrl() throws Exception {
        startAsGuest("Ava");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.settings_button).performClick();
        until("the settings", () -> shown(SettingsFragment.class));
        HearoUtils.getExistingFragment(SettingsFragment.class).getView().findViewById(R.id.change_picture).performClick();
        until("the picture's choices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(activity.getString(R.string.pick_from_camera_roll), choices.getAdapter().getItem(0).toString());
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the photo app hands back an 800x600 photo
        File photo = new File(activity.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        until("the server to keep the new avatar", () -> {
            try {
                JsonObject me = api("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data");
                return me.has("avatarUrl") && !me.get("avatarUrl").isJsonNull();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String url = api("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data").get("avatarUrl").getAsString();
        assertTrue(url, url.contains("/user_avatars/"));
        assertEquals(url, UserPrefs.getMyUserData().getAvatarUrl());
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().bytes().length > 0);
        }
    }
}
