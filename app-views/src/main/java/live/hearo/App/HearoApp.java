/*
 * Application startup that runs once per process: it builds a context carrying the saved language,
 * applies the staging and analytics preferences, starts Firebase, trims the cache on a background
 * thread and starts a Remote Config fetch. Static getters give the rest of the app that shared
 * context and a lazily built API client. The cache helpers measure a directory tree recursively
 * and delete it depth-first.
 */
package live.hearo.App;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StatFs;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Utils.AppLog;
import live.hearo.network.retrofit.ApiClient;
import live.hearo.network.retrofit.ServiceGenerator;

public class HearoApp extends Application {

    private static ApiClient sApiClient;
    /**
     * Holds the plain application context at first and is then replaced by a context built from
     * the language-adjusted configuration, so getAppContext callers resolve resources in the saved
     * language.
     */
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();

        sAppContext = getApplicationContext();

        PrefsManager prefsManager = new PrefsManager();

        Configuration config = getResources().getConfiguration();

        String lang = new PrefsManager().getAppLanguage();
        if (lang != null) {
            // The saved language code is applied to the configuration taken from the resources;
            // with no saved language the device locale stays in effect.
            config.setLocale(new Locale(lang));
        }

        sAppContext = createConfigurationContext(config);

        // The staging flag is copied before AppHelper.init is called, so init runs with the
        // current preference already set.
        AppHelper.isStaging = prefsManager.isStaging();
        AppHelper.init();

        // One preference switches Analytics collection and Crashlytics collection on or off
        // together.
        boolean fireLogging = prefsManager.getAnalyticsEnable();

        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(fireLogging);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(fireLogging);

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // The cache walk runs on its own thread, so onCreate does not wait for it.
        checkAndDeleteAppCache();

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        firebaseRemoteConfig.fetchAndActivate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Reports the available bytes, not a total, on the filesystem that holds the app's files
        // directory.
        StatFs stat = new StatFs(getFilesDir().getPath());
        long bytesTotal = stat.getAvailableBytes();

        AppLog.v("Application.onCreate onLowMemory " + bytesTotal);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        AppLog.v("Application.onCreate onTrimMemory " + level);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Synchronized so concurrent first calls through here build one client; later calls return the
     * cached client until createApiClient replaces it.
     */
    public synchronized static ApiClient getApiClient() {
        if (sApiClient != null)
            return sApiClient;

        return createApiClient();
    }

    public static ApiClient createApiClient() {
        // Each call builds a new client and overwrites the cached one, so getApiClient returns the
        // newest client from then on.
        sApiClient = ServiceGenerator.createServiceCognito();
        return sApiClient;
    }

    private void checkAndDeleteAppCache() {

        new Thread(() -> {
            // Bytes are turned into megabytes by dividing by 1024 * 1024; only above 100 MB is the
            // cache deleted.
            double currentCacheSize = getDirSize(getCacheDir()) / (1024.00 * 1024.00);
            if (currentCacheSize > 100) {
                deleteCache();
            }
        }).start();
    }

    public String getFileSize(long j) {
        if (j <= 0) {
            return "0";
        } else {
            String[] fileSizeUnits = {"B", "KB", "MB", "GB", "TB"};
            // The index is the whole part of log base 1024 of j: 1536 gives about 1.06, so index
            // 1, and 1536 / 1024 = 1.5 formats as "1.5 KB"; 500 gives index 0 and "500 B".
            int index = (int) (Math.log10((double) j) / Math.log10(1024.0));
            return new DecimalFormat("#,##0.#").format(j / Math.pow(1024.0d, (double) index)) + " " + fileSizeUnits[index];
        }
    }

    /**
     * Adds the lengths of regular files anywhere under the tree; a null or unlistable directory
     * adds 0, so a missing directory yields 0.
     */
    public long getDirSize(File file) {
        long length = 0;
        if (file != null && file.listFiles() != null)
            for (File current : file.listFiles()) {
                if (current != null && current.isDirectory())
                    length += getDirSize(current);
                else if (current != null && current.isFile())
                    length += current.length();

            }
        return length;
    }

    public void deleteCache() {
        try {
            // deleteDir removes the cache directory itself as well as everything in it.
            deleteDir(getCacheDir());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Children are deleted depth-first before their directory; the first child that cannot be
     * deleted stops the walk with false and leaves the rest in place, and null or a path that is
     * neither file nor directory also returns false.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null)
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success)
                        return false;
                }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
