/*
 * Works through the settings screen and the screens it opens, plus the volume panel on the tab
 * bar, each test starting as a guest. open clicks a button, waits until the target fragment is
 * shown and returns that fragment's view, so tests chain screens: settings to feedback and
 * contact, volume to advanced, developer to devices. Results are checked on both sides: views and
 * PrefsManager values inside the app, and the server's recorded state through api. Touch input is
 * built from MotionEvent pairs by hand so that SeekBars and touch listeners get real coordinates,
 * not a bare performClick.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.hearo.Activity.MainActivity;
import live.hearo.AppRunner;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;

/** The settings screen and the screens it opens, from the tab bar's settings and volume buttons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppRunner {

    /**
     * The screen's simple name labels the wait, and the view returned belongs to the fragment
     * instance found after the wait, not to one held from before.
     */
    private <T extends Fragment> View open(Class<T> screen, View button) throws Exception {
        button.performClick();
        until(screen.getSimpleName(), () -> shown(screen));
        return HearoUtils.getExistingFragment(screen).getView();
    }

    /** A finger down and up at a fraction of a control's width. */
    private static void tap(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        // x is a fraction of the width (0.2 on a 500 px bar gives x = 100) and y is the vertical
        // centre; down and up share the same point so the control sees a tap, not a drag.
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void feedbackGoesToTheDiscordWebhook() throws Exception {
        startAsGuest("Fay");
        View settings = openSettings().requireView();
        // Both version strings must match exactly: the app's version with its build number, and
        // the extractors' version.
        assertEquals("1.24.0 (645)", ((TextView) settings.findViewById(R.id.versionNum)).getText().toString());
        assertEquals("stub-1", ((TextView) settings.findViewById(R.id.extractorsVersion)).getText().toString());
        View feedback = open(FeedbackFragment.class, settings.findViewById(R.id.feedback));
        ((EditText) feedback.findViewById(R.id.titleEditText)).setText("Sound");
        ((EditText) feedback.findViewById(R.id.commentEditText)).setText("The call is quiet");
        // Submitting posts to a webhook path, and the test later reads that post back from the
        // server by the same path.
        feedback.findViewById(R.id.submitButton).performClick();
        until("the feedback screen to close", () -> !shown(FeedbackFragment.class));
        // Inside the post, embeds[0] holds the fields in a fixed order: index 1 is the title, 2
        // the comment, and 3 the platform data with the version.
        JsonObject post = api("GET", "/discord/api/webhooks/FEEDBACK_WEBHOOK_ID/FEEDBACK_WEBHOOK_TOKEN", null).getAsJsonObject();
        assertEquals("Fay", post.get("username").getAsString());
        JsonObject embed = post.getAsJsonArray("embeds").get(0).getAsJsonObject();
        assertEquals("Feedback (Android)", embed.get("title").getAsString());
        JsonArray fields = embed.getAsJsonArray("fields");
        assertEquals("Sound", fields.get(1).getAsJsonObject().get("value").getAsString());
        assertEquals("The call is quiet", fields.get(2).getAsJsonObject().get("value").getAsString());
        assertTrue(fields.get(3).getAsJsonObject().get("value").getAsString().contains("Hearo Version 1.24.0(645)"));

        // contact us: an e-mail to the support address with the same platform data
        View contact = open(ContactUsFragment.class, settings.findViewById(R.id.contact_us));
        // The e-mail row starts a chooser, and the real ACTION_SENDTO intent travels inside it as
        // EXTRA_INTENT.
        contact.findViewById(R.id.lvEmail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Hearo User Fay"));
    }

    @Test
    public void chosenLanguageRestartsTheScreenInItAndReachesTheServer() throws Exception {
        startAsGuest("Lena");
        View language = open(AppLanguageFragment.class, openSettings().requireView().findViewById(R.id.appLanguageLayout));
        RecyclerView list = language.findViewById(R.id.recyclerview);
        // The list is given time to bind its rows before a holder is looked up by adapter
        // position.
        run(200);
        // rows: system, ar, en, de, ...
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.parentLayout).performClick();
        run(200);
        // The holder at position 3 is read again after the click, and it must now show its tick.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tickIcon).getVisibility());
        language.findViewById(R.id.submitButton).performClick();
        // The activity must have been recreated, so mContext differs from the held activity, and
        // its first locale must be German.
        until("the activity in German", () -> MainActivity.mContext != activity
                && "de".equals(MainActivity.mContext.getResources().getConfiguration().getLocales().get(0).getLanguage()));
        // The server is polled until it reports the locale; any exception from api is wrapped as
        // an unchecked AssertionError so the check fails with its cause attached.
        until("the server to know the language", () -> {
            try {
                JsonObject me = api("GET", "/users/me", null).getAsJsonObject().getAsJsonObject("data");
                return me.has("locale") && me.get("locale").getAsString().equals("de");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void volumeSlidersSetTheStreamsAndTheCallLevels() throws Exception {
        startAsGuest("Vic");
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Integer division rounds down: a maximum of 7 gives 3.
        int half = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 2;
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, half, 0);
        View volume = open(VolumeFragment.class, HearoUtils.getExistingFragment(TabFragment.class).binding.tabControlLayout.volumeIcon);
        run(200);
        assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL)); // opening the panel keeps the call's level
        SeekBar call = volume.findViewById(R.id.call_seekbar);
        tap(call, 0.2f);
        // Progress runs from 0 to 100 and is scaled to stream steps with integer division; for
        // example, progress 20 with a maximum of 7 gives 140 / 100 = 1.
        assertEquals(call.getProgress() * audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 100, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        View advanced = open(VolumeSettingsFragment.class, volume.findViewById(R.id.advance_button));
        run(200);
        SeekBar output = advanced.findViewById(R.id.outputVolumeSeekBar);
        tap(output, 0.9f);
        // Output volume is stored as progress divided by 100, and the lower bound on the next line
        // only checks that the tap at 0.9 landed near the right end.
        float stored = new PrefsManager().getOutputVolume();
        assertEquals(output.getProgress() / 100f, stored, 0.001);
        assertTrue(stored > 0.7f);
        assertEquals(String.valueOf(output.getProgress()), ((TextView) advanced.findViewById(R.id.outputValue)).getText().toString());

        advanced.findViewById(R.id.restoreDefault).performClick();
        // Restoring defaults sets three things at once: output volume to 0.5, the call stream to
        // its maximum, and music to half its maximum.
        assertEquals(0.5f, new PrefsManager().getOutputVolume(), 0.001);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void developerOptionsSwitchToStagingAndListTheRegisteredDevices() throws Exception {
        startAsGuest("Dev");
        // Firebase hands the app its messaging token
        pushService().onNewToken("fcm-token-1");
        // The token leads to a device registration whose id is stored in PrefsManager, and the
        // device list checked later depends on that registration.
        until("the device to be registered", () -> new PrefsManager().getFirebaseDeviceId() != null);

        View settings = openSettings().requireView();
        assertEquals(View.GONE, settings.findViewById(R.id.developer_layout).getVisibility());
        View touch = settings.findViewById(R.id.touch_layout_developer);
        // Three down/up pairs at the same instant unlock developer mode; both the row appearing
        // and the stored flag are checked afterwards.
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.developer_layout).getVisibility());
        assertTrue(new PrefsManager().getDeveloperMode());

        View developer = open(DeveloperFragment.class, settings.findViewById(R.id.developer_layout));
        assertFalse(new PrefsManager().isStaging());
        developer.findViewById(R.id.switch_production).performClick();
        // The switch updates the staging flag at once, so it is read without any wait.
        assertTrue(new PrefsManager().isStaging());

        View devices = open(RegisteredDevicesFragment.class, developer.findViewById(R.id.registered_device_layout));
        RecyclerView list = devices.findViewById(R.id.device_recyclerview);
        // Exactly one row is expected: the device registered at the start of the test.
        until("the device list", () -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(android.os.Build.MODEL, ((TextView) row.findViewById(R.id.deviceName)).getText().toString());

        // swipe the row to the left
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe starts 10 px from the right edge, and each of the ten MOVE steps shifts left
        // by a tenth of the width; with a width of 1000 the moves run 890, 790, and so on down to
        // -10, and the UP comes at x = 0 after 120 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, list.getWidth() - 10 - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 0, y, 0));
        // Removal is confirmed on the server first, and then the adapter count shows the row is
        // gone from the list too.
        until("the device to be removed", () -> {
            try {
                return api("GET", "/devices/mine", null).getAsJsonObject().getAsJsonArray("data").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
