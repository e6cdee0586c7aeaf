/*
 * Starts the local web server on an Extractors built from a small inline script and sends it real
 * HTTP POSTs. The script's localServerRequest either resolves a promise with status, text and
 * headers or returns a plain failure object. The test checks the status, body and echoed header
 * that come back.
 */
package stadium.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The local web server relays player requests (licence, manifest) to the extractor script. */
@RunWith(RobolectricTestRunner.class)
public class LocalWebServerTest {
    /**
     * localServerRequest echoes the method, url and body as text and copies the x-test request
     * header into x-seen; /missing answers at once with success false and no promise.
     */
    private static final String SCRIPT =
            "var extractors = { extractVersion: function () { return '1.0'; },\n" +
            " localServerRequest: function (referer, method, url, body, headers) {\n" +
            "  if (url === '/missing') return { success: false, message: 'no such thing' };\n" +
            "  return Promise.resolve({ success: true, data: { status: 201, text: method + ' ' + url + ' ' + body," +
            " headers: { 'x-seen': headers['x-test'] } } }); } };";

    /**
     * Set by post on the worker thread and read after request returns; reply.get orders those
     * writes before the reads.
     */
    private static int code;
    private static String header;

    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Extractors.getLocalWebServerAddress() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("x-test", "yes");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        code = c.getResponseCode();
        header = c.getHeaderField("x-seen");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // HttpURLConnection throws from getInputStream on error statuses, so those bodies are read
        // from the error stream.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Runs the request on another thread while the main looper delivers the script's answer. */
    private static String request(String path, String body) throws Exception {
        CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> {
            try {
                return post(path, body);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // post blocks until the script answers, and that answer needs the main looper, so running
        // post on this thread would hang.
        while (!reply.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A failed post comes back here wrapped in an exception rather than as a silent timeout.
        return reply.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void requestsAreAnsweredByTheScript() throws Exception {
        Extractors extractors = new Extractors(RuntimeEnvironment.getApplication(), SCRIPT, new Extractors.Configuration(), (e, m) -> { });
        // Called before the first request, so the server is listening when post connects.
        Extractors.initialLocalServer(extractors);
        assertEquals("1.0", extractors.extractVersion());

        // The script sees the body base64-encoded, since abc comes back as YWJj; status 201 and
        // the header pass straight through.
        assertEquals("POST /license YWJj", request("/license", "abc"));
        assertEquals(201, code);
        assertEquals("yes", header);

        // A failure object becomes status 500, with its message as the body.
        assertEquals("no such thing", request("/missing", "x"));
        assertEquals(500, code);
    }
}
