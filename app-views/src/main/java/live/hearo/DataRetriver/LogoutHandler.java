/*
 * Logs out by removing every WebView cookie. Once that removal calls back, it clears the cookies
 * kept in shared preferences, resets the extractor with null and clears the saved TV provider id
 * and name.
 */
package live.hearo.DataRetriver;

import android.webkit.CookieManager;

import live.hearo.Activity.MainActivity;
import live.hearo.Prefs.PrefsManager;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.SharedPrefManager;

public class LogoutHandler {

    public static void logout() {
        CookieManager.getInstance().removeAllCookies(success -> {
            new SharedPrefManager(MainActivity.mContext).clearCookies();
            ExtractorInstance.refreshExtractor(null);
            // clear all previous selected tv provider
            PrefsManager.getInstance().setTvProviderId(null);
            PrefsManager.getInstance().setTvProviderName(null);
        });
    }
}
