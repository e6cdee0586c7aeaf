package live.hearo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.JoinedUserAdapter;
import live.hearo.App.HearoApp;
import live.hearo.Audio.HearoCall;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.AuthData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.UserPrefs;
import live.hearo.Audio.voice.VoiceService;
import live.hearo.Fragments.SettingsFragment;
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
    /** Moves the activity through its life (pause, new intent, resume) as Android does. */
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void servers() throws Exception {
        // an uncaught exception (Android would end the app) fails the test
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crash = e;
            e.printStackTrace();
        });
        // a second app client (another JVM, -Dviews.guest) uses the servers of the first one
        if (Boolean.getBoolean("views.guest")) return;
        server = ViewsServer.start(0);
        // the voice server that joining a party names is the relay, on a free port
        relay = new VoiceRelay(0);
        System.setProperty("stubs.voice.host", "127.0.0.1:" + relay.port());
        server.hostProperties().forEach(System::setProperty);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        if (server == null) return;
        server.hostProperties().keySet().forEach(System::clearProperty);
        System.clearProperty("stubs.voice.host");
        server.stop();
        relay.close();
        relay = null;
    }

    /**
     * Each test is a new install: the JVM (one Robolectric sandbox) may have run the app before,
     * and its saved settings would stay.
     */
    @Before
    public void newInstall() {
        Application app = RuntimeEnvironment.getApplication();
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            app.getSharedPreferences(file.replace(".xml", ""), 0).edit().clear().commit();
        }
        crash = null;
    }

    /** Lets the app run: the main looper's clock moves on while the servers answer in real time. */
    protected void run(long ms) throws InterruptedException {
        for (long i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected void until(String what, BooleanSupplier check) throws Exception {
        until(what, 600, check);
    }

    protected void until(String what, int steps, BooleanSupplier check) throws Exception {
        for (int i = 0; i < steps; i++) {
            run(50);
            if (crash != null) throw new AssertionError("the app crashed", crash);
            if (check.getAsBoolean()) return;
        }
        StringBuilder screens = new StringBuilder();
        if (activity != null) {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) screens.append(' ').append(f.getClass().getSimpleName());
        }
        throw new AssertionError("timed out waiting for " + what + " (screens:" + screens + ")");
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

    /** The settings, opened from the tab bar. */
    protected SettingsFragment openSettings() throws Exception {
        activity.findViewById(R.id.settings_button).performClick();
        until("the settings", () -> shown(SettingsFragment.class));
        return HearoUtils.getExistingFragment(SettingsFragment.class);
    }

    /** What Android does when the app binds its voice service: the service starts and hands its binder. */
    private static void hostBindsServices() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceService.class), service.onBind(null));
    }

    /** The service the manifest registers for Firebase's messages, as Android creates it for a push or a new token. */
    protected static FirebaseMessagingService pushService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class)).create().get();
    }

    /** Android creates the manifest's content providers as the app's process starts (Robolectric: at first use). */
    private static void hostStartsProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /**
     * Each start is a new process: the process-wide singletons of an earlier start are gone (its
     * call, its preferences, user, token and party, its event bus subscribers, its running animations).
     */
    private static void newProcess() throws Exception {
        HearoCall call = ReflectionHelpers.getStaticField(HearoCall.class, "sHearoCall");
        if (call != null) call.disconnectMumbleCall();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // the running animations end with the process: an animator that ends after the reset removes itself from the
        // new handler only, and the old one would frame it again and again (Robolectric's looper never gets idle)
        ThreadLocal<?> animations = ReflectionHelpers.getStaticField(Class.forName("android.animation.AnimationHandler"), "sAnimatorHandler");
        if (animations.get() != null) ((java.util.List<?>) ReflectionHelpers.getField(animations.get(), "mAnimationCallbacks")).clear();
        animations.remove();
        Object[][] singletons = {{PrefsManager.class, "prefsManager"}, {HearoCall.class, "sHearoCall"},
                {JoinedUserAdapter.class, "sJoinedUserAdapter"}, {TabFragment.class, "roomShareId"},
                {UserPrefs.class, "sUserData"}, {AuthData.class, "sToken"}, {AppHelper.class, "cognitoUserPool"},
                {HearoApp.class, "sApiClient"}, {PartyDataRetriver.class, "mEventData"}, {PartyDataRetriver.class, "mMurmerData"}};
        for (Object[] singleton : singletons) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The app leaves the screen at the end of a test, as when its user leaves it. */
    @After
    public void leave() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** The launcher starts MainActivity. */
    protected MainActivity start() throws Exception {
        return start(null);
    }

    /** MainActivity starts with an intent, e.g. a link the user opened (null: the launcher's). */
    protected MainActivity start(Intent intent) throws Exception {
        newProcess();
        hostStartsProviders();
        hostBindsServices();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** The running app gets an intent as Android delivers a link or a notification's tap: paused, given it, resumed. */
    protected void open(Intent intent) {
        controller.pause().newIntent(intent).resume();
    }

    /** A new user signs up as a guest with a name and lands on the tabs. */
    protected MainActivity startAsGuest(String name) throws Exception {
        return startAsGuest(name, null);
    }

    /** The same, for an app started by the intent. */
    protected MainActivity startAsGuest(String name, Intent intent) throws Exception {
        start(intent);
        until("the sign-up screen", () -> shown(SignUpFragment.class));
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        activity.findViewById(R.id.next_button).performClick();
        until("the tabs", () -> shown(TabFragment.class));
        return activity;
    }
}
