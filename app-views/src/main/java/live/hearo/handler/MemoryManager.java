/*
 * Reports memory and storage pressure to Tracking, tagged with device model and OS release.
 * onTrimMemory sends the trim level right away. onLowMemory and checkLowMemory query
 * ActivityManager on a background thread and report low memory, or else check free internal
 * storage and report when it falls below 512 MB. MainActivity.mContext must be set for the checks.
 */
package live.hearo.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;

import live.hearo.Activity.MainActivity;
import live.hearo.Prefs.Tracking;
import live.hearo.Utils.AppLog;

public class MemoryManager {

    public static void onLowMemory() {
        checkLowMemory();
    }

    public static void onTrimMemory(int level) {
        Bundle params = new Bundle();
        params.putInt("memory_level", level);
        params.putString("device_model", Build.MODEL);
        params.putString("os_verion", Build.VERSION.RELEASE);
        Tracking.trimMemory(params);
    }

    public static void checkLowMemory() {
        // The check runs on a new thread, and MainActivity.mContext must still be non-null when it
        // runs.
        new Thread(() -> {
            Bundle params = new Bundle();
            params.putString("device_model", Build.MODEL);
            params.putString("os_verion", Build.VERSION.RELEASE);

            ActivityManager.MemoryInfo memoryInfo = getAvailableMemory();

            AppLog.v("Memory Checking availMem " + memoryInfo.availMem);
            AppLog.v("Memory Checking totalMem " + memoryInfo.totalMem);
            AppLog.v("Memory Checking isLowMemory " + memoryInfo.lowMemory);

            // Storage is checked only when memory is not low, so each check sends at most one
            // event.
            if (memoryInfo.lowMemory)
                Tracking.lowMemory(params);
            else {
                StatFs stat = new StatFs(MainActivity.mContext.getFilesDir().getPath());
                // free internal storage in MB
                double availableSpace = (double) stat.getAvailableBytes() / (1024 * 1024);

                if (availableSpace < 512) {
                    Tracking.lowStorage();
                }
            }
        }).start();
    }

    /**
     * Fills a fresh MemoryInfo with the system's current snapshot of available, total and
     * low-memory state.
     */
    private static ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) MainActivity.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo;
    }

    private static void getDeviceDetails() {

    }

}
