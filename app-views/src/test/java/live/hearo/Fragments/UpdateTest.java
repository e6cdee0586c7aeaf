/*
 * Two start-up tests for the version gate and the Play prompts. The first sets a minimum-version
 * system property before start(), waits for the update screen, and checks that its single link
 * opens the store listing. The second seeds shared preferences with an older install version and a
 * review time 16 days back, and turns the "reviews" remote-config flag on. It then checks that no
 * update screen shows and that only a permission request starts. The review time must stay as it
 * was. The property and the flag are reset in finally blocks, so a failed wait can't leak them
 * into later tests in the same JVM.
 */
package live.hearo.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.hearo.AppRunner;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;

/** The version gate, Play's in-app update and review prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppRunner {

    @Test
    public void aVersionBelowTheServersMinimumShowsTheUpdateScreen() throws Exception {
        // Set before start() so the app sees the raised minimum while it starts up.
        System.setProperty("stubs.views.minVersion", "1.25.0");
        try {
            start();
            until("the update screen", () -> shown(UpdateAppFragment.class));
        } finally {
            System.clearProperty("stubs.views.minVersion");
        }
        // The update screen stays shown after the property is cleared, so its link can be checked
        // outside the try.
        TextView link = HearoUtils.getExistingFragment(UpdateAppFragment.class).getView().findViewById(R.id.link_view);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span must exist in the link text, and the store intent below comes
        // from clicking it.
        assertEquals(1, spans.length);
        spans[0].onClick(link);
        // Robolectric's shadow records started intents, and this pops the most recent one.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=live.hearo", store.getDataString());
    }

    /** Play (not on this machine) offers no update and no review: the app goes on and keeps its review time. */
    @Test
    public void withoutPlaysAnswerNoUpdateOrReviewFlowRuns() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("hearolive_shared_preferences", Context.MODE_PRIVATE);
        // 16 × 24 × 60 × 60 × 1000 = 1,382,400,000 ms, computed as a long because of the L suffix.
        long sixteenDaysAgo = System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000;
        // installed earlier, first started 16 days ago
        prefs.edit().putString("install_version", "1.24.0").putLong("review_time", sixteenDaysAgo).commit();
        // Turned on before startAsGuest so the review check runs with it enabled; it is set back
        // to "false" in finally.
        FirebaseRemoteConfig.getInstance().setValue("reviews", "true");
        try {
            startAsGuest("Uma");
            run(2000);
        } finally {
            FirebaseRemoteConfig.getInstance().setValue("reviews", "false");
        }
        assertFalse(shown(UpdateAppFragment.class));
        // nothing started but the call's permission request
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Every started intent is drained, so a store or review activity would fail this
            // equality.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
        }
        // An unchanged value shows that no review flow ran and rewrote the time.
        assertEquals(sixteenDaysAgo, prefs.getLong("review_time", 0));
    }
}
