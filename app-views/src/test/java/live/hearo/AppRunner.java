package live.hearo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import live.hearo.Prefs.AuthData;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import live.hearo.Activity.MainActivity;
import live.hearo.Audio.HearoCall;
import live.hearo.Audio.voice.VoiceService;
import live.hearo.Fragments.SignUpFragment;
import live.hearo.Fragments.TabFragment;
import live.hearo.Utils.HearoUtils;
import stubs.views.ViewsServer;
import stubs.voice.VoiceRelay;

/**
 * Runs the views app as its start does: the stub servers on this machine with the app's hosts
 * pointed at them, then MainActivity (with HearoApp) under Robolectric. Tests of the app's jobs
 * extend it and go through the app's own screens.
 */
public abstract class AppRunner {
    protected static ViewsServer server;
    protected static VoiceRelay relay;
    private static Throwable crash;
    protected MainActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        server = ViewsServer.start(0);
        // VoiceService dials the voice server's port 64738, the relay's default
        // (another test run on this machine may hold it for a while)
        for (int i = 0; relay == null; i++) {
            try {
                relay = new VoiceRelay(64738);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(1000);
            }
        }
        server.hostProperties().forEach(System::setProperty);
        // an uncaught exception (Android would end the app) fails the test
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crash = e;
            e.printStackTrace();
        });
    }

    @AfterClass
    public static void stopServers() throws Exception {
        server.hostProperties().keySet().forEach(System::clearProperty);
        server.stop();
        relay.close();
        relay = null;
    }

    /** Lets the app run: the main looper's clock moves on while the servers answer in real time. */
    protected void run(long ms) throws InterruptedException {
        for (long i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected void until(String what, BooleanSupplier check) throws Exception {
        for (int i = 0; i < 300; i++) {
            run(50);
            if (crash != null) throw new AssertionError("the app crashed", crash);
            if (check.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what + " (screens: "
                + (activity == null ? "none" : activity.getSupportFragmentManager().getFragments()) + ")");
    }

    protected <T extends androidx.fragment.app.Fragment> boolean shown(Class<T> screen) {
        T fragment = HearoUtils.getExistingFragment(screen);
        return fragment != null && fragment.getView() != null && fragment.isResumed();
    }

    /** A call to the stub server as the signed-in app user (ID token of the app), answering its JSON. */
    protected static JsonElement api(String method, String path, String json) throws Exception {
        return api(AuthData.getToken(), method, path, json);
    }

    /** The same with another user's ID token (or none). */
    protected static JsonElement api(String token, String method, String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + server.port() + path);
        if (token != null) request.header("Authorization", token);
        request.method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            return body.isEmpty() ? null : JsonParser.parseString(body);
        }
    }

    /** What Android does when the app binds its voice service: the service starts and hands its binder. */
    private static void hostBindsServices() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceService.class), service.onBind(null));
    }

    /** The launcher starts MainActivity. */
    protected MainActivity start() throws Exception {
        // a new process: what an earlier test's app left in static fields is gone (its call, its
        // preferences, its call's user list, its event bus subscribers, its running animations)
        HearoCall call = ReflectionHelpers.getStaticField(HearoCall.class, "sHearoCall");
        if (call != null) call.disconnectMumbleCall();
        ReflectionHelpers.setStaticField(HearoCall.class, "sHearoCall", null);
        ReflectionHelpers.setStaticField(live.hearo.Prefs.PrefsManager.class, "prefsManager", null);
        ReflectionHelpers.setStaticField(live.hearo.Adapter.JoinedUserAdapter.class, "sJoinedUserAdapter", null);
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(Class.forName("android.animation.AnimationHandler"), "sAnimatorHandler")).remove();
        // and the earlier user's party and account, as the app's own sign-out drops them
        live.hearo.DataRetriver.PartyDataRetriver.clearData();
        live.hearo.Prefs.UserPrefs.signOut();
        AuthData.setToken(null);
        hostBindsServices();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** A new user signs up as a guest with a name and lands on the tabs. */
    protected MainActivity startAsGuest(String name) throws Exception {
        start();
        until("the sign-up screen", () -> shown(SignUpFragment.class));
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        activity.findViewById(R.id.next_button).performClick();
        until("the tabs", () -> shown(TabFragment.class));
        return activity;
    }
}
