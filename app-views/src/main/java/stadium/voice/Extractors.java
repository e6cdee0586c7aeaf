/*
 * Bridges Java callers and a JavaScript extractor script running in one Javet V8 runtime. The
 * constructor exposes a Natives object as `native`, defines `configuration` and the PRELUDE
 * helpers, runs the script, and keeps its `extractors` object and the compiled DISPATCH function.
 * Synchronous queries go through answer, which calls an extractors method directly. Asynchronous
 * ones go through later, which files a Result under a fresh id and starts DISPATCH; DISPATCH's
 * promise ends in Natives.done, which posts the JSON to the main thread. Host calls that do I/O
 * resume the script's waiting promise through settle. After creation, Java reaches the runtime
 * only inside synchronized(runtime).
 */
package stadium.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.caoccao.javet.annotations.V8Function;
import com.caoccao.javet.exceptions.JavetException;
import com.caoccao.javet.interop.V8Host;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.values.reference.V8ValueFunction;
import com.caoccao.javet.values.reference.V8ValueObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.liquidplayer.javascript.JSValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the downloaded extractor script in a V8 engine and answers the app's extract, login,
 * sections and local-server requests with the script's JSON replies.
 *
 * The script sees `configuration` (Configuration as an object) and `host`: request(method, url,
 * headers, bodyB64) -> Promise of {status, headers, text, buffer_b64} over OkHttp with the WebView's
 * cookies, clearLocalStorage(url) -> Promise, readCookies() / writeCookies(s) (kept in the app's
 * preferences), track(event, data), log(message). It sets `extractors` to an object with
 * extractable, normalize, services and extractVersion (answering at once) and extractBrowse,
 * extractVideo, extractPlayer, extractList, login_request, login_password, login_primetime,
 * login_cookies, logout, extractDebugInfo and localServerRequest (answering a value or a Promise).
 * Replies are JSON strings; a failure answers {"success":false,"message":...}. Callbacks run on the
 * main thread.
 */
public class Extractors {
    public static Context mContext;
    /**
     * One server shared by every instance; initialLocalServer creates it once and later only
     * retargets it.
     */
    private static LocalWebServer localWebServer;

    public static class Configuration {
        public boolean development;
        public boolean beta;
        public boolean actualDevelopment;
        public String version;
        public String language;
        public String country;
    }

    public interface Tracker {
        void track(String event, String json);
    }

    public interface Result {
        void onResult(String json);
    }

    /**
     * __pending maps a host-call id to that promise's [resolve, reject] pair. __await registers
     * the pair before start(id) runs the native call, so a settle for that id always finds it.
     * __settle removes the pair before calling it, and ignores ids it does not know. A
     * host.request success is parsed with JSON.parse, while a failure rejects with the raw message
     * string.
     */
    private static final String PRELUDE =
            "var __pending = {}, __next = 0;\n" +
            "function __await(start) { return new Promise(function (resolve, reject) {" +
            " var id = ++__next; __pending[id] = [resolve, reject]; start(id); }); }\n" +
            "function __settle(id, ok, value) { var p = __pending[id]; delete __pending[id]; if (p) p[ok ? 0 : 1](value); }\n" +
            "var host = {\n" +
            " request: function (method, url, headers, bodyB64) { return __await(function (id) {" +
            " native.request(id, method, url, JSON.stringify(headers || {}), bodyB64 || null); }).then(JSON.parse); },\n" +
            " clearLocalStorage: function (url) { return __await(function (id) { native.clearLocalStorage(id, url); }); },\n" +
            " readCookies: function () { return native.readCookies(); },\n" +
            " writeCookies: function (cookies) { native.writeCookies(cookies); },\n" +
            " track: function (event, data) { native.track(event, JSON.stringify(data || {})); },\n" +
            " log: function (message) { native.log(String(message)); }\n" +
            "};\n";

    /**
     * Promise.resolve().then turns a synchronous throw inside an extractor into a rejection, so
     * every call ends in exactly one native.done: string results pass through unchanged, other
     * results are stringified, and errors become {success:false, message}.
     */
    private static final String DISPATCH =
            "(function (id, name, args) { Promise.resolve().then(function () { return extractors[name].apply(extractors, args); })" +
            ".then(function (r) { native.done(id, typeof r === 'string' ? r : JSON.stringify(r)); }," +
            " function (e) { native.done(id, JSON.stringify({ success: false, message: String(e && e.message || e) })); }); })";

    private final Context context;
    private final Tracker tracker;
    /**
     * Backs readCookies and writeCookies, so cookies outlive the runtime.
     */
    private final SharedPrefManager prefs;
    private final V8Runtime runtime;
    private final V8ValueObject api;
    private final V8ValueFunction dispatch;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Maps each dispatch id to its caller's Result, under the runtime lock; an entry is removed
     * when it fires or when dispatch fails.
     */
    private final Map<Integer, Result> results = new HashMap<>();
    /**
     * Ids for dispatch calls; a separate number space from the script's own __next counter for
     * host promises.
     */
    private final AtomicInteger nextId = new AtomicInteger();
    private final Gson gson = new Gson();

    public Extractors(Context context, String script, Configuration configuration, Tracker tracker) throws JavetException {
        this.context = context;
        this.tracker = tracker;
        prefs = new SharedPrefManager(context);
        runtime = V8Host.getV8Instance().createV8Runtime();
        // Order matters: `native` and then `configuration` plus PRELUDE must exist before the
        // script runs, so the script can use `host` and `configuration` at load time; `extractors`
        // is read only after the script has run.
        synchronized (runtime) {
            try {
                try (V8ValueObject natives = runtime.createV8ValueObject()) {
                    natives.bind(new Natives());
                    runtime.getGlobalObject().set("native", natives);
                }
                runtime.getExecutor("var configuration = " + gson.toJson(configuration) + ";\n" + PRELUDE).executeVoid();
                runtime.getExecutor(script).setResourceName("api_v10.js").executeVoid();
                api = runtime.getGlobalObject().get("extractors");
                dispatch = runtime.getExecutor(DISPATCH).execute();
            } catch (JavetException | RuntimeException e) {
                try {
                    runtime.close();
                } catch (JavetException ignored) {
                }
                throw e;
            }
        }
    }

    /**
     * The first call starts the server; later calls point the running server at the new instance.
     * If startup throws IOException, the field stays null, and getLocalWebServerAddress then
     * returns null.
     */
    public static void initialLocalServer(Extractors extractors) {
        try {
            if (localWebServer == null) localWebServer = new LocalWebServer(extractors);
            else localWebServer.setExtractors(extractors);
        } catch (IOException e) {
            Log.e("EXTRACTORS", "local server failed to start", e);
        }
    }

    public static String getLocalWebServerAddress() {
        return localWebServer == null ? null : localWebServer.address();
    }

    /**
     * Calls the named function synchronously and expects a string. A JavetException is reported
     * through the tracker as extractor_error, and the method returns null.
     */
    private String answer(String name, Object... args) {
        synchronized (runtime) {
            try {
                return api.invokeString(name, args);
            } catch (JavetException e) {
                tracker.track("extractor_error", gson.toJson(Map.of("name", name, "message", String.valueOf(e.getMessage()))));
                return null;
            }
        }
    }

    private void later(String name, Result result, Object... args) {
        // The Result is stored before dispatch, because the await below can run the script to
        // completion and call done within this same call.
        int id = nextId.incrementAndGet();
        synchronized (runtime) {
            results.put(id, result);
            try {
                dispatch.callVoid(null, id, name, args);
                // Runs the pending promise jobs now, so extractors that need no host I/O finish
                // before later returns. Extractors that do wait on I/O resume through settle.
                runtime.await();
            } catch (JavetException e) {
                results.remove(id);
                // Reports the failure in the same {success:false, message} shape the script uses,
                // on the main thread like a normal reply.
                String error = gson.toJson(Map.of("success", false, "message", String.valueOf(e.getMessage())));
                main.post(() -> result.onResult(error));
            }
        }
    }

    /** Runs JS code that settles a pending host promise, on the main thread. */
    private void settle(int id, boolean ok, String json) {
        // Runs on the main thread; a runtime that is already closed drops the reply.
        main.post(() -> {
            synchronized (runtime) {
                if (runtime.isClosed()) return;
                try {
                    try (V8ValueFunction settle = runtime.getGlobalObject().get("__settle")) {
                        settle.callVoid(null, id, ok, json);
                    }
                    // Calling __settle only queues the promise reaction, and await runs it, so the
                    // script continues from its host call here.
                    runtime.await();
                } catch (JavetException e) {
                    Log.e("EXTRACTORS", "settle failed", e);
                }
            }
        });
    }

    /**
     * These four answer on the calling thread, and answer returns null on engine errors.
     */
    public String extractable(String url) { return answer("extractable", url); }
    public String normalize(String url) { return answer("normalize", url); }
    public String services() { return answer("services"); }
    public String extractVersion() { return answer("extractVersion"); }

    /**
     * These answer later through Result on the main thread; each forwards its arguments unchanged
     * as the extractor function's arguments.
     */
    public void extractBrowse(String url, Result result) { later("extractBrowse", result, url); }
    public void extractVideo(String url, Result result) { later("extractVideo", result, url); }
    public void extractPlayer(String url, Result result) { later("extractPlayer", result, url); }
    public void extractList(String url, Result result) { later("extractList", result, url); }
    public void login_request(String id, Result result) { later("login_request", result, id); }
    public void login_password(String id, String email, String password, Result result) { later("login_password", result, id, email, password); }
    public void login_primetime(String mso, Result result) { later("login_primetime", result, mso); }
    public void login_cookies(String id, String evalString, Result result) { later("login_cookies", result, id, evalString); }
    public void logout(String id, Result result) { later("logout", result, id); }
    public void extractDebugInfo(Result result) { later("extractDebugInfo", result); }

    public void localServerRequest(String referer, String method, String url, String bodyB64, Map<String, String> headers, Result result) {
        later("localServerRequest", result, referer, method, url, bodyB64, headers);
    }

    /** What the script reaches through `native` (wrapped by `host`). */
    public class Natives {
        /**
         * Called by DISPATCH once per call. The entry is removed under the lock, so a repeated
         * done for the same id finds nothing and is ignored.
         */
        @V8Function
        public void done(int id, String json) {
            Result result;
            synchronized (runtime) {
                result = results.remove(id);
            }
            if (result != null) main.post(() -> result.onResult(json));
        }

        @V8Function
        public void request(int id, String method, String url, String headersJson, String bodyB64) {
            // The headers arrive as a JSON object of string pairs from host.request, which sends
            // {} when the script passes none.
            Map<String, String> headers = gson.fromJson(headersJson, new TypeToken<Map<String, String>>() { }.getType());
            boolean cookieHeaderPresent = false;
            Headers.Builder builder = new Headers.Builder();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                builder.add(h.getKey(), h.getValue());
                // Tells the cookie jar whether the script supplied its own Cookie header.
                cookieHeaderPresent |= h.getKey().equalsIgnoreCase("cookie");
            }
            byte[] bytes = bodyB64 == null ? new byte[0] : B64.decode(bodyB64);
            // GET and HEAD carry no body; the other methods always carry one, if empty
            String contentType = builder.build().get("content-type");
            // The content type is taken from the script's headers, with application/octet-stream
            // as the default. With no bodyB64, a POST sends an empty body.
            RequestBody body = method.equals("GET") || method.equals("HEAD") ? null : RequestBody.create(bytes,
                    MediaType.parse(contentType != null ? contentType : "application/octet-stream"));
            // A new client is built for each request, each with its own WebViewSyncedCookieJar
            // instance.
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new WebViewSyncedCookieJar(cookieHeaderPresent)).build();
            Request request = new Request.Builder().url(url).headers(builder.build()).method(method, body).build();
            // enqueue runs the call off the calling thread; both outcomes reach the script only
            // through settle.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    settle(id, false, String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] bytes = response.body().bytes();
                    Map<String, Object> reply = new HashMap<>();
                    Map<String, String> replyHeaders = new HashMap<>();
                    // Header names are lowercased for the script. For a repeated header,
                    // response.header keeps only the last value.
                    for (String name : response.headers().names()) replyHeaders.put(name.toLowerCase(), response.header(name));
                    reply.put("status", response.code());
                    reply.put("url", response.request().url().toString());
                    reply.put("headers", replyHeaders);
                    // The body is given both as UTF-8 text and as base64 of the raw bytes, so the
                    // script can handle binary replies without loss.
                    reply.put("text", new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
                    reply.put("buffer_b64", B64.encodeBytes(bytes));
                    settle(id, true, gson.toJson(reply));
                }
            });
        }

        @V8Function
        public void clearLocalStorage(int id, String url) {
            // The settling function is compiled under the lock on the main thread, then wrapped in
            // a JSValue and handed to ClearLocalStorage together with the context and url.
            main.post(() -> {
                V8ValueFunction resolve;
                synchronized (runtime) {
                    try {
                        resolve = runtime.getExecutor("(function () { __settle(" + id + ", true); })").execute();
                    } catch (JavetException e) {
                        return;
                    }
                }
                new ClearLocalStorage(context, url, new JSValue(resolve));
            });
        }

        @V8Function
        public String readCookies() {
            // Runs on the thread that is executing the script, which already holds the runtime
            // lock.
            return prefs.readCookies();
        }

        @V8Function
        public void writeCookies(String cookies) {
            prefs.writeCookies(cookies);
        }

        @V8Function
        public void track(String event, String json) {
            tracker.track(event, json);
        }

        @V8Function
        public void log(String message) {
            Log.d("EXTRACTORS", message);
        }
    }
}
