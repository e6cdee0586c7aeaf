// Stand-in for ogtagparser (com.github.anandwana001:ogtagparser, not served by the registry):
// fetches the page on a worker thread, reads its og:title, og:description, og:image and og:url
// meta tags, and hands them to the callback on the main thread.
package com.anandwana001.ogtagparser;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the page at most 1 MiB deep on its own thread, with 10-second connect and read timeouts,
 * and scans each meta tag for a property or name attribute and a content attribute. Only the four
 * og keys are stored, and only the first og:image is kept. Any failure leaves the fields empty,
 * and the callback still runs on the main thread.
 */
public class OgTagParser {

    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    public void execute(String url, LinkViewCallback callback) {
        callback.onBeforeLoading();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            LinkSourceContent content = new LinkSourceContent();
            try {
                parse(fetch(url), content);
            } catch (Exception ignored) {
                // an unreachable page gives empty tags
            }
            main.post(() -> callback.onAfterLoading(content));
        }).start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(true);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0 && out.size() < 1 << 20) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }

    static void parse(String html, LinkSourceContent content) {
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String property = null;
            String value = null;
            Matcher attr = ATTR.matcher(meta.group());
            while (attr.find()) {
                String name = attr.group(1).toLowerCase();
                String v = attr.group(3) != null ? attr.group(3) : attr.group(4);
                if (name.equals("property") || name.equals("name")) {
                    property = v.toLowerCase();
                } else if (name.equals("content")) {
                    value = v;
                }
            }
            if (property == null || value == null) continue;
            switch (property) {
                case "og:title": content.ogTitle = value; break;
                case "og:description": content.ogDescription = value; break;
                case "og:image": if (content.images.isEmpty()) content.images = value; break;
                case "og:url": content.ogUrl = value; break;
                default: break;
            }
        }
    }
}
