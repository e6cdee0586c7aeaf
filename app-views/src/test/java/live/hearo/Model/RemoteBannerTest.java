/*
 * Checks that a RemoteBanner parsed from JSON maps its type to a background and a text colour from
 * the app's resources. setUp gives HearoApp's static context the Robolectric application so
 * resource lookups work, and banner builds the JSON for each case.
 */
package live.hearo.Model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import live.hearo.App.HearoApp;
import live.hearo.R;
import live.hearo.Utils.JSON;

/** The remote-config banner's type picks its colours (TabFragment shows it). */
@RunWith(RobolectricTestRunner.class)
public class RemoteBannerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Reflection fills the private static sAppContext so code that reads the app context runs
        // without a launched app.
        Field field = HearoApp.class.getDeclaredField("sAppContext");
        field.setAccessible(true);
        field.set(null, context);
    }

    private RemoteBanner banner(String type) {
        // A null type is written as the JSON null literal, not as the quoted string "null".
        return JSON.parse("{\"id\":3,\"type\":" + (type == null ? "null" : "\"" + type + "\"") + ",\"text\":\"Hi\"}", RemoteBanner.class);
    }

    @Test
    public void typesAndAliasesPickTheirColours() {
        assertEquals(ContextCompat.getColor(context, R.color.banner_orange), banner("warning").getBackgroundColor());
        assertEquals(ContextCompat.getColor(context, R.color.banner_red), banner("error").getBackgroundColor());
        // The capitalised "Red" gets blue rather than the red of "error", the same as a null type.
        assertEquals(ContextCompat.getColor(context, R.color.banner_blue), banner("Red").getBackgroundColor());
        assertEquals(ContextCompat.getColor(context, R.color.banner_blue), banner(null).getBackgroundColor());
    }

    @Test
    public void onlyWhiteBannersGetBlackText() {
        // White is the only type shown here to give black text; black gets white text.
        assertEquals(ContextCompat.getColor(context, R.color.black), banner("white").getTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.white), banner("black").getTextColor());
    }
}
