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

/** The provider's pages list its videos; one is played and the watch history is cleared. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseTest extends VideoRunner {
    @Test
    public void providerPagesListTheVideosOneIsPlayedAndTheHistoryIsCleared() throws Exception {
        startAsGuest("Browser");
        RecyclerView providers = activity.findViewById(R.id.browseRecyclerView);
        row(providers, 0).findViewById(R.id.parentLayout).performClick();
        until("the sections", () -> shown(SectionsFragment.class));
        SectionsFragment sections = HearoUtils.getExistingFragment(SectionsFragment.class);
        RecyclerView videos = find(row(sections.binding.recyclerview, 0), RecyclerView.class);
        assertEquals(3, videos.getAdapter().getItemCount());
        row(videos, 1).findViewById(R.id.parentLayout).performClick();
        until("the video playing", () -> playing("tone.wav"));
        assertNull(HearoUtils.getExistingFragment(SectionsFragment.class));

        activity.findViewById(R.id.history_button).performClick();
        until("the watch history", () -> shown(RecentVideoFragment.class));
        RecentVideoFragment history = HearoUtils.getExistingFragment(RecentVideoFragment.class);
        row(history.binding.recyclerview, 0);
        assertEquals(1, history.binding.recyclerview.getAdapter().getItemCount());
        history.binding.clearButton.performClick();
        assertEquals(0, history.binding.recyclerview.getAdapter().getItemCount());
        run(1000);
        history.binding.closeButton.performClick();
        until("the history closed", () -> HearoUtils.getExistingFragment(RecentVideoFragment.class) == null);
        activity.findViewById(R.id.history_button).performClick();
        until("the watch history again", () -> shown(RecentVideoFragment.class));
        run(1000);
        history = HearoUtils.getExistingFragment(RecentVideoFragment.class);
        assertEquals(0, history.binding.recyclerview.getAdapter().getItemCount());
    }
}
