/*
 * Drives PlayerManager against real HTTP: serve hands out a generated WAV tone and a TTML subtitle
 * from a loopback server, and manager wires a listener that records every playback state, with
 * errors stored as negated codes. Each test prepares an item, then polls with await, which
 * advances Robolectric's main looper so player callbacks can run. The @After step releases the
 * player, stops the server and clears the prefs singleton, so each test starts from nothing.
 */
package live.hearo.providers.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import live.hearo.App.HearoApp;
import live.hearo.Dialog.TrackSelectionDialog;
import live.hearo.Model.tv.ExtractorSubtitle;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.Widgets.TrackSelectionView;

/**
 * The player's source follows the URL (DASH, HLS, Smooth Streaming or progressive); PlayerManager plays a
 * progressive file, and picks a side-loaded subtitle in the system language.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    /**
     * Created by the first serve call and shared by every path registered in the same test.
     */
    private HttpServer server;
    /**
     * Kept in a field so stop can release it even when an assertion fails partway through a test.
     */
    private PlayerManager playerManager;

    @After
    public void stop() throws Exception {
        if (playerManager != null) playerManager.release();
        // Zero means stop without waiting for open exchanges to finish.
        if (server != null) server.stop(0);
        // PlayerManager made the prefs singleton on this test's application; the next test has its own.
        Field prefs = PrefsManager.class.getDeclaredField("prefsManager");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @Test
    public void sourceTypeFollowsTheUrl() {
        // The check ignores case and a query string, so the upper-case .MPD followed by ?token=1
        // still maps to 0.
        assertEquals(0, MediaPlayerItem.getSourceType("https://cdn.test/v/Manifest.MPD?token=1"));
        assertEquals(2, MediaPlayerItem.getSourceType("https://cdn.test/live/index.m3u8"));
        assertEquals(1, MediaPlayerItem.getSourceType("https://cdn.test/video.ism/Manifest"));
        assertEquals(4, MediaPlayerItem.getSourceType("https://cdn.test/video.mp4"));
        // A blank string and null fall through to the same value as a plain .mp4 file, 4, rather
        // than throwing.
        assertEquals(4, MediaPlayerItem.getSourceType(" "));
        assertEquals(4, MediaPlayerItem.getSourceType(null));
    }

    @Test
    public void progressiveUrlPlays() throws Exception {
        String url = serve("/clip.wav", "audio/wav", wav(8000, 4000)); // half a second of 16-bit mono
        MediaPlayerItem item = new MediaPlayerItem.Builder()
                .setVideoUrl(url)
                .setVideoSourceType(MediaPlayerItem.getSourceType(url))
                .build();

        List<Integer> states = new ArrayList<>();
        // The listener adds to this list from the main looper, which the await below drives.
        playerManager = manager(states);
        playerManager.prepare(item);

        // Stops waiting on READY or on any negative entry, so a playback error ends the wait at
        // once instead of after the timeout and the asserts then report it.
        await(() -> states.contains(Player.STATE_READY) || states.stream().anyMatch(s -> s < 0));
        assertTrue(playerManager.isPlayable());
        assertTrue(playerManager.isTimebarShowable());
        // The prepared audio track gives the track dialog something to list.
        assertTrue(TrackSelectionDialog.willHaveContent(playerManager.trackSelector));
        playerManager.stop();
        // Stopping takes effect through the main looper, so it is polled rather than asserted at
        // once.
        await(() -> !playerManager.isPlayable());
        assertFalse(playerManager.isOffline());
    }

    @Test
    public void subtitleInTheSystemLanguageIsChosen() throws Exception {
        String wav = serve("/clip.wav", "audio/wav", wav(8000, 4000));
        String ttml = serve("/subs.ttml", "application/ttml+xml", ("<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"0s\" end=\"0.4s\">Hello</p></div></body></tt>").getBytes(StandardCharsets.UTF_8));
        // Built from JSON, so the subtitle model is filled the way a server response would fill
        // it; en-US is meant to match the test runner's default locale.
        ExtractorSubtitle subtitle = new Gson().fromJson(
                "{\"url\":\"" + ttml + "\",\"languageCode\":\"en-US\"}", ExtractorSubtitle.class);
        MediaPlayerItem item = new MediaPlayerItem.Builder()
                .setVideoUrl(wav)
                .setSubtitles(Collections.singletonList(subtitle))
                .build();
        List<Integer> states = new ArrayList<>();
        playerManager = manager(states);
        playerManager.prepare(item);

        await(() -> states.contains(Player.STATE_READY) || states.stream().anyMatch(s -> s < 0));
        // Any negative entry is a negated error code, and the list is printed in the message so
        // the failing code is visible.
        assertFalse("player error " + states, states.stream().anyMatch(s -> s < 0));
        MappedTrackInfo info = playerManager.trackSelector.getCurrentMappedTrackInfo();
        // Walks renderer indexes to the first text renderer; the loop assumes one exists.
        int text = 0;
        while (info.getRendererType(text) != C.TRACK_TYPE_TEXT) text++;
        // A non-null override on that renderer's groups shows that PlayerManager selected the
        // side-loaded track itself rather than leaving the default choice.
        assertNotNull(playerManager.trackSelector.getParameters().getSelectionOverride(text, info.getTrackGroups(text)));
    }

    @Test
    public void trackDialogShowsOnceAndAppliesItsChoiceOnOk() throws Exception {
        String url = serve("/clip.wav", "audio/wav", wav(8000, 4000));
        // The dialog needs a real activity's fragment manager, so this test builds one instead of
        // using the application context.
        try (ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class)) {
            AppCompatActivity activity = controller.setup().get();
            List<Integer> states = new ArrayList<>();
            playerManager = manager(states, activity);
            playerManager.prepare(new MediaPlayerItem.Builder().setVideoUrl(url).build());
            await(() -> states.contains(Player.STATE_READY) || states.stream().anyMatch(s -> s < 0));

            // Called twice before the looper runs; only one fragment may result, so a repeated
            // request must not stack a second dialog.
            playerManager.showTrackSelectionDialog();
            playerManager.showTrackSelectionDialog();
            // Fragment transactions are committed only when the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            List<Fragment> dialogs = activity.getSupportFragmentManager().getFragments();
            assertEquals(1, dialogs.size());
            View root = dialogs.get(0).requireView();
            ViewPager pages = root.findViewById(R.id.track_selection_dialog_view_pager);
            // The first page of the view pager holds the audio track list.
            TrackSelectionView audio = (TrackSelectionView) pages.getChildAt(0);
            audio.getChildAt(0).performClick(); // "Off"
            // OK applies the choice and dismisses the dialog; the idle that follows commits both.
            root.findViewById(R.id.track_selection_dialog_ok_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            MappedTrackInfo info = playerManager.trackSelector.getCurrentMappedTrackInfo();
            int audioRenderer = 0;
            while (info.getRendererType(audioRenderer) != C.TRACK_TYPE_AUDIO) audioRenderer++;
            // Choosing Off disables the whole audio renderer rather than setting an override on
            // one track.
            assertTrue(playerManager.trackSelector.getParameters().getRendererDisabled(audioRenderer));
            assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
            // After dismissal the dialog can be shown again and yields exactly one fragment.
            playerManager.showTrackSelectionDialog();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        }
    }

    /**
     * Registers body under path on one loopback server, starting it on the first call; port 0 lets
     * the system pick a free port, which is read back to build the URL.
     */
    private String serve(String path, String type, byte[] body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // Each call adds a context, so one test can serve both the audio and the subtitle;
        // registering the same path twice on one server would throw.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            // The content length is sent up front, so the whole body must be written in one piece.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static PlayerManager manager(List<Integer> states) throws Exception {
        // Uses the application context when no activity is needed.
        return manager(states, RuntimeEnvironment.getApplication());
    }

    private static PlayerManager manager(List<Integer> states, Context context) throws Exception {
        // Points the static application context at this test's application before PlayerManager is
        // built; Robolectric gives each test a fresh application, so a value left by an earlier
        // test would be stale.
        Field appContext = HearoApp.class.getDeclaredField("sAppContext");
        appContext.setAccessible(true);
        appContext.set(null, RuntimeEnvironment.getApplication());
        return new PlayerManager(new PlayerManager.Listener() {
            @Override public void updateExoplayerViews() { }
            @Override public void refreshInfo() { }
            // Only states and errors are recorded; errors go in negated so callers can tell them
            // apart from states.
            @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) { states.add(playbackState); }
            @Override public void onPlayerError(PlaybackException e) { states.add(-e.errorCode); }
            @Override public void onScrubStart() { }
            @Override public void onScrubStop(long timeMs) { }
        }, new PlayerView(context, null), new CustomTimeBar(context, null), context);
    }

    /**
     * Builds a 16-bit mono PCM WAV: a 44-byte header followed by samples*2 data bytes. For
     * wav(8000, 4000) that is 8044 bytes, with a RIFF size of 36+8000 = 8036 and a data size of
     * 8000.
     */
    private static byte[] wav(int sampleRate, int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // Header fields: a 16-byte fmt chunk, format 1 (PCM), one channel, the sample rate, a byte
        // rate of sampleRate*2 and a block size of 2 for one 16-bit sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440-cycle-per-second sine at amplitude 8000, well inside the 16-bit range, so the
            // cast never wraps.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate)));
        }
        return b.array();
    }

    /**
     * Polls for up to ten seconds and throws on timeout. Each round advances the paused main
     * looper by 10 ms, so both posted player messages and clock-driven work get to run.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
