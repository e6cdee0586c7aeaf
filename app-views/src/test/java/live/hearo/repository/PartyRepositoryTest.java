/*
 * Checks the join request that PartyRepository builds for an event. Its host comes from a system
 * property, and its quality parameter comes from the local halvah preference if one is set,
 * otherwise from the halvahOverride remote flag. The tests only inspect the built URL, and
 * tearDown resets the property, the flag and the preferences.
 */
package live.hearo.repository;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import live.hearo.App.HearoApp;
import live.hearo.Prefs.PrefsManager;
import okhttp3.HttpUrl;

/** Joining a party asks for the "halvah" quality: a local choice wins over the remote flag. */
@RunWith(RobolectricTestRunner.class)
public class PartyRepositoryTest {

    @Before
    public void setUp() throws Exception {
        Field context = HearoApp.class.getDeclaredField("sAppContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // Set before createApiClient, because the client created next is expected to use this
        // host, so the order of these two lines matters.
        System.setProperty("host.api.streamapp.example", "http://127.0.0.1:8601");
        HearoApp.createApiClient();
    }

    @After
    public void tearDown() {
        System.clearProperty("host.api.streamapp.example");
        // Restores the flag value that the tests start from.
        FirebaseRemoteConfig.getInstance().setValue("halvahOverride", "false");
        prefs().edit().clear().commit();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("hearolive_shared_preferences", 0);
    }

    private static HttpUrl joinUrl() {
        // Reads the URL from the call's request, so nothing is sent to the host.
        return PartyRepository.Companion.getInstance().getMurmurData("E1").request().url();
    }

    @Test
    public void joinGoesToTheConfiguredApiHost() {
        HttpUrl url = joinUrl();
        assertEquals("127.0.0.1", url.host());
        assertEquals(8601, url.port());
        assertEquals("/events/E1/join", url.encodedPath());
    }

    @Test
    public void remoteFlagDecidesWithoutALocalChoice() {
        assertEquals("allow", joinUrl().queryParameter("quality"));
        FirebaseRemoteConfig.getInstance().setValue("halvahOverride", "true");
        assertEquals("force", joinUrl().queryParameter("quality"));
    }

    @Test
    public void localChoiceWinsOverTheRemoteFlag() {
        FirebaseRemoteConfig.getInstance().setValue("halvahOverride", "true");
        // A stored false beats a true remote flag, and below, a stored true beats a false one.
        prefs().edit().putBoolean("halvah", false).commit();
        assertEquals("allow", joinUrl().queryParameter("quality"));
        FirebaseRemoteConfig.getInstance().setValue("halvahOverride", "false");
        prefs().edit().putBoolean("halvah", true).commit();
        assertEquals("force", joinUrl().queryParameter("quality"));
    }
}
