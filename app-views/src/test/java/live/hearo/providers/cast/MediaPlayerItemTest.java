package live.hearo.providers.cast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The player's source follows the URL: DASH, HLS, Smooth Streaming or progressive; a progressive file plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerItemTest {
    private HttpServer server;
    private ExoPlayer player;

    @After
    public void stop() {
        if (player != null) player.release();
        if (server != null) server.stop(0);
    }

    @Test
    public void sourceTypeFollowsTheUrl() {
        assertEquals(0, MediaPlayerItem.getSourceType("https://cdn.test/v/Manifest.MPD?token=1"));
        assertEquals(2, MediaPlayerItem.getSourceType("https://cdn.test/live/index.m3u8"));
        assertEquals(1, MediaPlayerItem.getSourceType("https://cdn.test/video.ism/Manifest"));
        assertEquals(4, MediaPlayerItem.getSourceType("https://cdn.test/video.mp4"));
        assertEquals(4, MediaPlayerItem.getSourceType(" "));
        assertEquals(4, MediaPlayerItem.getSourceType(null));
    }

    @Test
    public void progressiveUrlPlays() throws Exception {
        byte[] wav = wav(8000, 4000); // half a second of 16-bit mono
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(wav);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.wav";
        MediaPlayerItem item = new MediaPlayerItem.Builder()
                .setVideoUrl(url)
                .setVideoSourceType(MediaPlayerItem.getSourceType(url))
                .build();

        player = new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
        player.setMediaSource(item.buildMediaSource());
        player.prepare();

        await(() -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals(500, player.getDuration());
    }

    private static byte[] wav(int sampleRate, int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate)));
        }
        return b.array();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
