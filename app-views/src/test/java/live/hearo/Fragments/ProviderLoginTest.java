/*
 * Drives provider sign-ins through the app's own screens and checks where each one leads: the tick
 * in the logins list, or a members-only video playing. Each test registers an account at the site
 * reached by site(), starts as a guest, reaches a sign-in either from a video link or from
 * settings, and waits with until for screens to open or close and for playback to start. submit
 * stands in for the WebView's own form post. It sends the fields over HttpURLConnection, stores
 * the returned cookie in the shared CookieManager, and reports the redirect target to the
 * WebView's client so the app's page callbacks run as if that page had loaded.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

/** A members-only video asks for the provider's sign-in and plays after it; the logins list signs out and in; resetting the browsing signs out; the web and TV-provider sign-ins hand the page's session on. */
@RunWith(RobolectricTestRunner.class)
public class ProviderLoginTest extends VideoRunner {
    @Test
    public void membersVideoAsksForTheProviderSignInAndPlaysAfterIt() throws Exception {
        // The account is registered before the app starts so the later signIn has a matching email
        // and password; the two calls must use the same pair.
        registerAtTheSite("fan@site.example", "pw1");
        startAsGuest("Member");
        // Opening the members-only link as a guest is what brings up the provider sign-in that
        // signIn then fills in.
        openVideoLink(site() + "watch/members");
        signIn("fan@site.example", "pw1");
        until("the members' video playing", () -> playing("members.wav"));

        // signed in: the logins list ticks the provider; its screen signs out
        View row = providerRow();
        // A VISIBLE tickIcon marks the provider as signed in, and GONE marks it as signed out; the
        // rest of the test reads only this to tell the two states apart.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tickIcon).getVisibility());
        row.findViewById(R.id.parentLayout).performClick();
        until("the provider's sign-out", () -> shown(ProviderLogoutFragment.class));
        // The logout button closes settings as a whole, so the next wait is on SettingsFragment
        // being gone rather than on the sign-out screen.
        HearoUtils.getExistingFragment(ProviderLogoutFragment.class).requireView().findViewById(R.id.logoutButton).performClick();
        until("settings closed", () -> HearoUtils.getExistingFragment(SettingsFragment.class) == null);
        // Settings was closed by the sign-out, so the row is looked up afresh instead of reusing
        // the view from before.
        row = providerRow();
        assertEquals(View.GONE, row.findViewById(R.id.tickIcon).getVisibility());

        // signed out, the row signs in; resetting the browsing signs out again
        row.findViewById(R.id.parentLayout).performClick();
        // Clicking a signed-out row leads to the same sign-in as the video did, so signIn is
        // reused with the same credentials.
        signIn("fan@site.example", "pw1");
        row = providerRow();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tickIcon).getVisibility());
        // requireView throws if settings is not open, so this line also checks that signing in
        // from the row left settings on screen.
        HearoUtils.getExistingFragment(SettingsFragment.class).requireView().findViewById(R.id.resetBrowsing).performClick();
        // The reset confirmation is a Dialog, not a fragment, so it is taken from Robolectric's
        // record of the latest dialog.
        Dialog reset = ShadowDialog.getLatestDialog();
        reset.findViewById(R.id.resetButton).performClick();
        until("settings closed", () -> HearoUtils.getExistingFragment(SettingsFragment.class) == null);
        run(1000);
        assertEquals(View.GONE, providerRow().findViewById(R.id.tickIcon).getVisibility());
        // The dialog reference was kept from before the click so that its dismissal can still be
        // checked after settings has closed.
        assertFalse(reset.isShowing());
    }

    @Test
    public void webSignInHandsThePageSessionToTheExtractorAndTheMembersVideoPlays() throws Exception {
        registerAtTheSite("web@site.example", "pw2");
        startAsGuest("WebMember");
        // The web sign-in passes its session to the extractor, so the test waits until an
        // ExtractorInstance exists before opening it.
        until("the extractor", () -> ExtractorInstance.getInstance() != null);
        // Position 1 of the logins list is expected to be the web provider, and the next line
        // confirms this by its name.
        View row = row(openSettings().requireView().findViewById(R.id.loginsRecyclerView), 1);
        assertEquals("Stub TV on the web", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.parentLayout).performClick();
        until("the web sign-in", () -> shown(WebLoginFragment.class));
        WebView web = HearoUtils.getExistingFragment(WebLoginFragment.class).requireView().findViewById(R.id.webView);
        // Robolectric's WebView does not fetch pages, so the test checks only the URL the fragment
        // asked it to load.
        assertEquals(site() + "login", shadowOf(web).getLastLoadedUrl());

        // The fields are already URL-encoded (%40 for @, %2F for /), and next tells the site where
        // to redirect after a good sign-in.
        submit(web, site() + "login", "email=web%40site.example&password=pw2&next=%2Fmedia%2Faccount");
        // The fragment closing on its own is the sign that it saw the session in the page and
        // passed it on.
        until("the web sign-in closed", () -> HearoUtils.getExistingFragment(WebLoginFragment.class) == null);

        // This is the same members link as in the first test, but it must play here with no signIn
        // call, because the session came from the web page.
        openVideoLink(site() + "watch/members");
        until("the members' video playing", () -> playing("members.wav"));
    }

    @Test
    public void tvProviderSignInHandsThePassToTheExtractorAndTheVideoPlays() throws Exception {
        registerAtTheSite("tv@site.example", "pw3");
        startAsGuest("Viewer");
        openVideoLink(site() + "tv/watch/members");
        // A tv/watch link opened as a guest brings up the TV-provider list instead of the site's
        // own sign-in.
        until("the TV providers", () -> shown(PrimeTimeListFragment.class));
        View top = row(HearoUtils.getExistingFragment(PrimeTimeListFragment.class).requireView().findViewById(R.id.recyclerviewTop), 0);
        assertEquals("Stub Cable", ((TextView) top.findViewById(R.id.provider_name)).getText().toString());
        top.findViewById(R.id.parentLayout).performClick();
        until("the TV provider's sign-in", () -> shown(PrimeTimeWebFragment.class));
        WebView web = HearoUtils.getExistingFragment(PrimeTimeWebFragment.class).requireView().findViewById(R.id.webView);
        // The loaded URL carries the chosen provider's code and the requestor, both fixed by the
        // row clicked above.
        assertEquals(site() + "tv/signin?mso=stubcable&requestor=stubtv", shadowOf(web).getLastLoadedUrl());

        submit(web, site() + "tv/signin", "email=tv%40site.example&password=pw3&mso=stubcable");
        // Both screens must be gone, because waiting on either one alone could pass while the
        // other is still showing.
        until("the TV provider's screens closed", () -> HearoUtils.getExistingFragment(PrimeTimeListFragment.class) == null
                && HearoUtils.getExistingFragment(PrimeTimeWebFragment.class) == null);
        // The video opened at the start of the test plays once the sign-in completes, without
        // being opened again.
        until("the video playing", () -> playing("members.wav"));
    }

    /** The page's form as the WebView sends it: the site sets its cookie and goes on to its next page, which the WebView then shows. */
    private void submit(WebView web, String action, String fields) throws Exception {
        HttpURLConnection form = (HttpURLConnection) new URL(action).openConnection();
        // Redirects are turned off so that the 303 response, with its Location and Set-Cookie
        // headers, can be read; following the redirect would hand back the next page's response
        // instead.
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 303 fails the test here, before any cookie is stored or any
        // callback runs.
        assertEquals(303, form.getResponseCode());
        // Location may be relative, so it is resolved against action; for example, action
        // site()+"login" with Location "/media/account" gives the site's root followed by
        // media/account.
        String next = new URL(new URL(action), form.getHeaderField("Location")).toString();
        // The cookie is stored under the redirect target so that app code reading CookieManager
        // for that page finds the session.
        CookieManager.getInstance().setCookie(next, form.getHeaderField("Set-Cookie"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageCommitVisible and then onPageFinished is the order in which a WebView reports a
        // load, and both calls reach the app's client with next as the URL.
        client.onPageCommitVisible(web, next);
        client.onPageFinished(web, next);
    }
}
