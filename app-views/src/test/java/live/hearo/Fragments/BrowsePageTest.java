/*
 * Checks how SelectingVideoFragment's WebView handles navigation inside the provider's browse
 * page. It calls the WebViewClient's shouldOverrideUrlLoading directly, as a tap on a link would.
 * The first test follows a watch link and expects the page closed and the video playing. The
 * second signs the provider in through settings, follows the sign-out address, then reopens
 * settings until the provider's tick is gone. site, playing and the provider helpers come from
 * VideoRunner.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import live.hearo.AppRunner;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.extractors.ExtractorInstance;
import live.hearo.providers.cast.PlayerManager;

/**
 * A shared link to the provider's browse page opens it in SelectingVideoFragment; a video link
 * followed in that page plays; its sign-out address signs the provider out.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsePageTest extends VideoRunner {
    @Test
    public void videoLinkFollowedInTheBrowsePagePlays() throws Exception {
        startAsGuest("Surfer");
        openVideoLink(site() + "browse");
        until("the browse page", () -> shown(SelectingVideoFragment.class));
        WebView page = HearoUtils.getExistingFragment(SelectingVideoFragment.class).requireView().findViewById(R.id.webView);
        // The fragment must load exactly the shared link in its WebView.
        assertEquals(site() + "browse", Shadows.shadowOf(page).getLastLoadedUrl());

        // the user taps the link of a video in the page
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, site() + "watch/tone");
        // Following a watch link hands the video to the player and removes the browse fragment.
        until("the video playing", () -> playing("tone.wav"));
        assertNull(HearoUtils.getExistingFragment(SelectingVideoFragment.class));
    }

    @Test
    public void browsePageGoingToTheSignOutAddressSignsTheProviderOut() throws Exception {
        registerAtTheSite("surfer@site.example", "pw2");
        startAsGuest("Surfer");
        providerRow().findViewById(R.id.parentLayout).performClick();
        signIn("surfer@site.example", "pw2");
        // The tick on the provider's row confirms the sign-in before the browse page is used.
        assertEquals(View.VISIBLE, providerRow().findViewById(R.id.tickIcon).getVisibility());
        closeSettings();

        openVideoLink(site() + "browse");
        until("the browse page", () -> shown(SelectingVideoFragment.class));
        WebView page = HearoUtils.getExistingFragment(SelectingVideoFragment.class).requireView().findViewById(R.id.webView);
        // A true result means the WebView does not load the sign-out address itself; the app
        // handles it.
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, site() + "logout"));
        until("the browse page closed", () -> HearoUtils.getExistingFragment(SelectingVideoFragment.class) == null);
        // The app tells the user in a dialog that the service was signed out.
        assertEquals(activity.getString(R.string.logout_out_of_service), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // the extractor signs out at the site meanwhile; the logins list asks the site each time settings opens
        for (int i = 0; providerRow().findViewById(R.id.tickIcon).getVisibility() != View.GONE; i++) {
            // At most ten rounds of about one second each; after that the test fails.
            assertTrue("the provider is still signed in", i < 10);
            closeSettings();
            run(1000);
        }
    }

    /**
     * Leaves settings by its back button and waits until the fragment is removed, so the next step
     * starts from a closed screen.
     */
    private void closeSettings() throws Exception {
        HearoUtils.getExistingFragment(SettingsFragment.class).binding.backButton.performClick();
        until("settings closed", () -> HearoUtils.getExistingFragment(SettingsFragment.class) == null);
    }
}
