package live.hearo;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * What a device gives the app and a plain JVM does not, set up in each Robolectric sandbox before
 * the application starts: the VM's name is Android's, so that Retrofit answers on the main thread
 * (Javet, which would then look for its Android build, has read the name before), and a default handler for uncaught exceptions stands behind
 * Crashlytics' one (without it Crashlytics ends the JVM).
 */
public class AndroidHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Class.forName("com.caoccao.javet.utils.JavetOSUtils");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("java.vm.name", "Dalvik");
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }
}
