/*
 * Uploads a small file through AppHelper's TransferUtility to a local ViewsServer, then downloads
 * it from the bucket's public address mapped through Hosts.url and checks that the same bytes come
 * back. setUp sets the app context, starts the server, publishes its host mappings as system
 * properties and sets a token; tearDown undoes these. The looper runs in PAUSED mode, so the test
 * idles the main looper itself to deliver the listener's callbacks.
 */
package live.hearo.Prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import live.hearo.App.HearoApp;
import live.hearo.Utils.Hosts;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.views.ViewsServer;

/** An image upload goes through AppHelper's S3 client to the host its setting names, and the public URL serves it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class S3UploadTest {
    private ViewsServer server;
    /**
     * Written by the listener when the main looper is idled and read by the polling loop; null
     * until the first state change arrives.
     */
    private TransferState state;

    @Before
    public void setUp() throws Exception {
        Field context = HearoApp.class.getDeclaredField("sAppContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        server = ViewsServer.start(0);
        server.hostProperties().forEach(System::setProperty);
        AppHelper.isStaging = false;
        AuthData.setToken("id-token");
    }

    @After
    public void tearDown() {
        server.hostProperties().keySet().forEach(System::clearProperty);
        server.stop();
        AuthData.setToken(null);
    }

    @Test
    public void uploadedAvatarIsServedAtItsPublicUrl() throws Exception {
        File file = File.createTempFile("avatar", ".jpeg");
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(file.toPath(), image);

        TransferObserver observer = AppHelper.getTransferUtility(RuntimeEnvironment.getApplication())
                .upload("hearo-prod-images", "user_avatars/u1_1.jpeg", file);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState newState) {
                state = newState;
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                // Throwing inside the callback makes an upload error fail the test at once instead
                // of waiting out the loop.
                throw new AssertionError(ex);
            }
        });
        // Polls for up to 20 seconds. Each round idles the main looper so queued state changes
        // reach the listener, then sleeps 20 ms to let the upload go on.
        long end = System.currentTimeMillis() + 20000;
        while (state != TransferState.COMPLETED && state != TransferState.FAILED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the deadline passes first, state is still in progress or null and this check fails.
        assertEquals(TransferState.COMPLETED, state);

        // Hosts.url maps the public address to the host the system properties name, so the
        // download reaches the local server.
        String url = Hosts.url("https://hearo-prod-images.s3.us-west-2.amazonaws.com/user_avatars/u1_1.jpeg");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertArrayEquals(image, response.body().bytes());
        }
    }
}
