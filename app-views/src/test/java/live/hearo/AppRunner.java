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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import live.hearo.Activity.MainActivity;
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
    /** Moves the activity through its life (pause, new intent, resume) as Android does. */
    protected org.robolectric.android.controller.ActivityController<MainActivity> controller;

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
        throw new AssertionError("timed out waiting for " + what);
    }

    protected <T extends androidx.fragment.app.Fragment> boolean shown(Class<T> screen) {
        T fragment = HearoUtils.getExistingFragment(screen);
        return fragment != null && fragment.getView() != null && fragment.isResumed();
    }

    /** What Android does when the app binds its voice service: the service starts and hands its binder. */
    private static void hostBindsServices() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceService.class), service.onBind(null));
    }

    /** The launcher starts MainActivity. */
    protected MainActivity start() throws Exception {
        hostBindsServices();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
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
