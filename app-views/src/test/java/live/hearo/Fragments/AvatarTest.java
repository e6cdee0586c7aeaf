/*
 * Drives the avatar flows end to end in Robolectric against the stub back-end inherited from
 * AppRunner. Each test starts a guest and opens the picture menu, either from Settings or by
 * long-pressing the own tile. It then picks a row through choose and answers the started activity
 * with a result, as the gallery or camera would. untilTheServerKeepsTheAvatar then polls /users/me
 * until avatarUrl is set, checks the app holds the same URL, and fetches it over HTTP. The last
 * test leaves storage ungranted and follows the permission request and the denial dialog to the
 * system settings intent.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import live.hearo.Activity.MainActivity;
import live.hearo.AppRunner;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The own avatar: a photo picked or taken (from Settings or the own tile in the call), cropped,
 * uploaded to S3 and kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends AppRunner {

    /** Chooses a row of the picture's menu (0: the photos, 1: the camera); the app's request for a result. */
    private ShadowActivity.IntentForResult choose(int row) throws Exception {
        // The menu appears after the click has been handled, so the check is polled. The latest
        // dialog must be a showing AlertDialog, or the cast below would fail or reach an older
        // dialog.
        until("the picture's choices", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter; the position and
        // the id are both the row index.
        choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, row);
        // Returns the intent that the item's handler started for a result, which the test later
        // answers with receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** An 800x600 photo. */
    private static void photo(File file) throws Exception {
        // Writes an all-black 800x600 RGB image in PNG format whatever the file's extension, so
        // the app has real pixels to decode.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** Waits until the server keeps an avatar URL for the user; checks that the URL serves the upload and that the app shows it. */
    private void untilTheServerKeepsTheAvatar() throws Exception {
        // The upload and the server update finish off the test thread, so the field is polled. An
        // API exception is wrapped in an AssertionError so it surfaces from the check.
        until("the server to keep the new avatar", () -> {
            try {
                JsonObject me = api("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data");
                return me.has("avatarUrl") && !me.get("avatarUrl").isJsonNull();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String url = api("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data").get("avatarUrl").getAsString();
        // The stored name must carry the user's id followed by an underscore, as in
        // .../user_avatars/<id>_<rest>.
        assertTrue(url, url.contains("/user_avatars/" + UserPrefs.getMyUserId() + "_"));
        // The app's cached user data must hold the same URL, not only the server.
        assertEquals(url, UserPrefs.getMyUserData().getAvatarUrl());
        // A plain GET with a fresh client; try-with-resources closes the response. A 200 with a
        // non-empty body shows the upload is really served at that URL.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().bytes().length > 0);
        }
    }

    @Test
    public void photoPickedInSettingsIsUploadedAndTheServerKeepsItsUrl() throws Exception {
        startAsGuest("Ava");
        // With storage access granted up front, the picture button offers the menu instead of
        // asking for permission; the last test covers the asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSettings().getView().findViewById(R.id.change_picture).performClick();
        // Row 0 is the photo library, and the app must have fired ACTION_PICK for a result.
        ShadowActivity.IntentForResult pick = choose(0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the photos app hands back the chosen photo
        File chosen = new File(activity.getCacheDir(), "photo.png");
        photo(chosen);
        // Answers that same request with RESULT_OK and the photo's file URI as data, as a gallery
        // would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        untilTheServerKeepsTheAvatar();
    }

    @Test
    public void photoTakenFromTheOwnTileIsUploaded() throws Exception {
        startAsGuest("Cam");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The joined-users strip of the call screen. Position 0 holds the own tile only once the
        // adapter has laid it out, hence the wait below.
        RecyclerView strip = HearoUtils.getExistingFragment(TabFragment.class).videoDisplayFragment.binding.joinedUserRecyclerView;
        until("the own tile", () -> strip.findViewHolderForAdapterPosition(0) != null);
        // A long press on the own tile opens its menu dialog. Its change-avatar button leads to
        // the same picture menu as Settings.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.changeAvatarButton).performClick();
        ShadowActivity.IntentForResult camera = choose(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera app writes the photo where the app asked (its own file, shared through the FileProvider)
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's FileProvider authority so that another app may
        // write to it.
        assertEquals("live.hearo.fileprovider", output.getAuthority());
        // Writes the capture into the external-cache file behind that URI, as the camera would;
        // the app reads it back by this name.
        photo(new File(activity.getExternalCacheDir(), "temp_capture_image.jpeg"));
        // A camera result carries no data intent, because the app reads the file it named.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        untilTheServerKeepsTheAvatar();
    }

    /** Without storage access the app asks for it instead of offering the photos; denied, it points to its system settings. */
    @Test
    public void withoutStorageAccessTheAppAsksAndADenialLeadsToItsSettings() throws Exception {
        startAsGuest("Dee");
        openSettings().getView().findViewById(R.id.change_picture).performClick();
        // With no permission granted, the picture button requests storage access instead of
        // opening the menu.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.STORAGE_PERMISSION_FOR_GALLARY, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // (the system answers: denied)
        until("the denial's hint", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString().equals(activity.getString(R.string.allow_access_to_device_photo)));
        // The hint dialog, found above by its message text. Its positive button is the way to the
        // app's settings.
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets 100 ms of pending work run before the started activity is read.
        run(100);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names the app's own package, so the system opens that app's details page.
        assertEquals("package:live.hearo", settings.getDataString());
    }
}
