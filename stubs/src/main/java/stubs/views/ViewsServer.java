package stubs.views;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the views app's back-end hosts, all on one port of 127.0.0.1 (system property
 * `stubs.views.port`, default 8601), in memory:
 * <ul>
 * <li>`/` the REST API of api/sapi.streamapp.example and the status PUT of api/sapi.party-app.example ({@link ApiStub})</li>
 * <li>`/cognito-idp` AWS Cognito User Pools and `/cognito-identity` Cognito Identity ({@link CognitoStub})</li>
 * <li>`/s3/&lt;bucket&gt;/&lt;key&gt;` S3 objects, path style ({@link S3Stub})</li>
 * <li>`/discord/api/webhooks/&lt;id&gt;/&lt;token&gt;` Discord webhooks (taken and logged)</li>
 * <li>`/translate/language/translate/v2` Google Translate v2 (a plain stand-in: echoes the text back as English)</li>
 * <li>`/cdn/extractors/api_v10.js`, `staging_api_v10.js` the extractor CDN (serves resources/extractors/api_v10.js)</li>
 * <li>`/_codes?user=` the verification codes the Cognito stand-in sent (stub only)</li>
 * </ul>
 */
public class ViewsServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    final CognitoStub cognito = new CognitoStub();
    final ApiStub api = new ApiStub(cognito);
    final S3Stub s3 = new S3Stub();
    final JsonObject webhooks = new JsonObject();
    final MediaSite media = new MediaSite();

    public ViewsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static ViewsServer start(int port) throws IOException {
        ViewsServer s = new ViewsServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /**
     * The `host.<name>` system properties that point each host the views app names at this
     * server's part for it (a runner sets them before the app starts).
     */
    public Map<String, String> hostProperties() {
        String base = "http://127.0.0.1:" + port();
        Map<String, String> p = new LinkedHashMap<>();
        // Retrofit's paths are absolute ("/events"), so the API base keeps no path.
        for (String host : new String[]{"api.streamapp.example", "sapi.streamapp.example", "api.party-app.example", "sapi.party-app.example"}) {
            p.put("host." + host, base);
        }
        for (String region : new String[]{"us-east-2", "us-west-2"}) {
            p.put("host.cognito-idp." + region + ".amazonaws.com", base + "/cognito-idp");
            p.put("host.cognito-identity." + region + ".amazonaws.com", base + "/cognito-identity");
        }
        p.put("host.s3.amazonaws.com", base + "/s3");
        p.put("host.discord.com", base + "/discord");
        p.put("host.translation.googleapis.com", base + "/translate");
        p.put("host.cdn.voiceapp.example", base + "/cdn");
        // image hosts -> the bucket the app uploads them to
        String[][] images = {
                {"hearo-staging-images.s3.us-east-2.amazonaws.com", "hearo-staging-images"},
                {"hearo-prod-images.s3.us-west-2.amazonaws.com", "hearo-prod-images"},
                {"avatars-staging.example", "hearo-staging-images"},
                {"avatars-prod.example", "hearo-prod-images"},
                {"staging-images-bucket.storage.example", "staging-images-bucket"},
                {"prod-images-bucket.storage.example", "prod-images-bucket"},
                {"staging-images.example", "staging-images-bucket"},
                {"prod-images.example", "prod-images-bucket"},
                {"test-uploads.example", "sample-test-bucket"},
                {"live-uploads.example", "sample-live-bucket"},
                {"bucket-east.example", "example-bucket-east"},
                {"bucket-west.example", "example-bucket-west"},
        };
        for (String[] i : images) p.put("host." + i[0], base + "/s3/" + i[1]);
        return p;
    }

    public static void main(String[] args) throws IOException {
        ViewsServer s = start(Integer.getInteger("stubs.views.port", 8601));
        System.out.println("views back-end stand-in on http://127.0.0.1:" + s.port() + "; host properties:");
        for (Map.Entry<String, String> h : s.hostProperties().entrySet()) System.out.println("-D" + h.getKey() + "=" + h.getValue());
    }

    private void handle(HttpExchange ex) throws IOException {
        Request req = new Request(ex);
        Response res;
        try {
            String p = req.path;
            if (p.startsWith("/cognito-idp")) res = cognito.handleUserPools(req);
            else if (p.startsWith("/cognito-identity")) res = cognito.handleIdentity(req);
            else if (p.startsWith("/s3/")) res = s3.handle(req, p.substring("/s3/".length()));
            else if (p.startsWith("/discord/api/webhooks/")) res = webhook(req);
            else if (p.equals("/translate/language/translate/v2")) res = translate(req);
            else if (p.startsWith("/cdn/extractors/")) res = extractor(p.substring("/cdn/extractors/".length()));
            else if (p.equals("/media") || p.startsWith("/media/")) res = media.handle(req, p.substring("/media".length()));
            else if (p.equals("/_codes")) res = Response.json(200, cognito.codesFor(req.query("user")));
            else res = api.handle(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any runtime failure answers 500 with JSON from ApiStub.envelope, whichever host the
            // path stands for, not in the error form of the service imitated, such as S3's XML.
            res = Response.json(500, ApiStub.envelope(false, 500, String.valueOf(e), null));
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (res.contentType != null) ex.getResponseHeaders().set("Content-Type", res.contentType);
        boolean head = "HEAD".equals(req.method);
        ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        if (!head && res.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        }
        ex.close();
    }

    /** Discord webhook: keeps the last post of each hook (readable with GET) and answers 204 like Discord. */
    private Response webhook(Request req) {
        String hook = req.path.substring("/discord/api/webhooks/".length());
        // Discord answers a GET on a webhook with the webhook's own details; this stub gives back
        // the last body posted to it instead, or 404 with an empty object if nothing was posted.
        if (req.method.equals("GET")) {
            JsonElement last = webhooks.get(hook);
            return last == null ? Response.json(404, new JsonObject()) : Response.json(200, last);
        }
        JsonElement body = req.json();
        synchronized (webhooks) {
            webhooks.add(hook, body);
        }
        System.out.println("[discord] " + hook + ": " + body);
        // Discord answers a post made with ?wait=true with 200 and the created message; here the
        // query is not read and the answer is always 204 with no body.
        return Response.empty(204);
    }

    /** Google Translate v2: the text q comes back as its own translation, source taken as English. */
    private Response translate(Request req) {
        // Google Translate takes several q values and returns one translation for each; here only
        // one q is read, the last one in the query string, or failing that in the form body, and
        // neither target nor key is checked.
        String q = req.query("q");
        if (q == null) q = req.form().get("q");
        if (q == null) return Response.json(400, errorJson("Required Text"));
        JsonObject tr = new JsonObject();
        tr.addProperty("translatedText", q);
        tr.addProperty("detectedSourceLanguage", "en");
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        out.add(tr);
        JsonObject data = new JsonObject();
        data.add("translations", out);
        JsonObject root = new JsonObject();
        root.add("data", data);
        return Response.json(200, root);
    }

    private static JsonObject errorJson(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", 400);
        e.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("error", e);
        return root;
    }

    /** Extractor CDN: both names serve the one script, which reads the video site at this server's `/media/`. */
    private Response extractor(String name) throws IOException {
        if (!name.equals("api_v10.js") && !name.equals("staging_api_v10.js")) return Response.empty(404);
        try (InputStream in = ViewsServer.class.getResourceAsStream("/extractors/api_v10.js")) {
            if (in == null) return Response.empty(404);
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("__SITE__", "http://127.0.0.1:" + port() + "/media/");
            return new Response(200, "application/javascript", script.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One HTTP request, read whole. */
    static class Request {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }

        String query(String name) {
            return query.get(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON; an empty body is an empty object. */
        JsonElement json() {
            String t = text().trim();
            if (t.isEmpty()) return new JsonObject();
            return JsonParser.parseString(t);
        }

        Map<String, String> form() {
            Map<String, String> m = new LinkedHashMap<>();
            parseForm(text(), m);
            return m;
        }

        static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** One HTTP response. */
    static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, JsonElement body) {
            return json(status, body, "application/json; charset=utf-8");
        }

        static Response json(int status, JsonElement body, String contentType) {
            return new Response(status, contentType, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Response empty(int status) {
            return new Response(status, null, new byte[0]);
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
