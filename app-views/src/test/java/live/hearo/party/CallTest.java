package live.hearo.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import live.hearo.Audio.voice.VoiceNotification;
import live.hearo.R;

/**
 * The own tile in the call: muting oneself is undone by the next tap (only a server mute can't be).
 * The call's notification (shown while the call goes on in the background) is one the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends PartyClient {

    @Test
    public void theOwnTileMutesAndUnmutes() throws Exception {
        startAsGuest("Ada");
        until("Ada's party", () -> callNames().equals(List.of("Ada")));
        activity.createNotificationNew();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel(VoiceNotification.CAll_NOTIFICATION_CHANNEL_ID).getImportance());
        activity.removeNotification();
        assertEquals(R.drawable.mic_on, micShown("Ada"));
        callRow("Ada").findViewById(R.id.user_image).performClick();
        until("muted", () -> micShown("Ada") == R.drawable.mic_off);
        run(1000);
        assertEquals(R.drawable.mic_off, micShown("Ada"));
        // unmuting needs the microphone, which the user allows
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        callRow("Ada").findViewById(R.id.user_image).performClick();
        until("unmuted", () -> micShown("Ada") == R.drawable.mic_on);
    }
}
