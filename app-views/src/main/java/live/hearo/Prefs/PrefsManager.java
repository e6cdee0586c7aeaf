/*
 * Wraps one named SharedPreferences file with typed getters and setters, and each key is read with
 * its own default when it is absent. Instances come from new or from the shared getInstance; each
 * holds its own editor, but all of them read and write the same file. Every setter commits
 * synchronously on the calling thread, while clearAllPrefs uses apply. A few values work together:
 * the review timestamp drives canShowReview, the stored expiry drives isTokenValid, and logOut
 * resets a fixed set of session flags.
 */
package live.hearo.Prefs;

import android.content.SharedPreferences;

import java.util.Date;

import live.hearo.App.HearoApp;
import live.hearo.Model.Settings;

public class PrefsManager {
    /**
     * Mode 0 passed with this name is Context.MODE_PRIVATE.
     */
    private static final String PREFERENCES_NAME = "hearolive_shared_preferences";

    private SharedPreferences mPrefs;
    /**
     * Created once and reused by every setter; each put is followed by its own commit, so edits
     * are not batched.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Shared instance for getInstance, created on first call.
     */
    private static PrefsManager prefsManager;

    /**
     * Owned by this instance and refilled by getAudioSettings, so every caller receives the same
     * object, and the next call overwrites fields an earlier caller still holds.
     */
    private final Settings mSettings = new Settings();

    public PrefsManager() {
        // Opens the file and creates the editor; applying the empty editor writes nothing.
        mPrefs = HearoApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, 0);
        if (mPrefs != null) {
            mEditor = mPrefs.edit();
            mEditor.apply();
        } else {
            mPrefs = HearoApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, 0);
            if (mPrefs != null) {
                mEditor = mPrefs.edit();
                mEditor.apply();
            }
        }
    }

    public static PrefsManager getInstance() {
        if (prefsManager == null) {
            prefsManager = new PrefsManager();
            // Runs after the constructor and opens the same file again, replacing the editor it
            // created.
            prefsManager.init();
        }

        return prefsManager;
    }

    private void init() {
        mPrefs = HearoApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, 0);
        mEditor = mPrefs.edit();
        mEditor.apply();
    }

    public void setLoggedin(boolean loggedin) {
        mEditor.putBoolean("login_mode", loggedin);
        // commit writes to disk before it returns and reports success as a boolean, which is
        // ignored here.
        mEditor.commit();
    }

    public boolean isLoggedIn() {
        return mPrefs.getBoolean("login_mode", false);
    }

    /**
     * AppHelper.signOut copies this value into AppHelper.isStaging.
     */
    public boolean isStaging() {
        return mPrefs.getBoolean("staging_mode", false);
    }

    public void setStaging(boolean staging) {
        mEditor.putBoolean("staging_mode", staging);
        mEditor.commit();
    }

    public boolean isProductionExtractor() {
        // Defaults to true when unset, unlike most flags in this file.
        return mPrefs.getBoolean("production_extractor", true);
    }

    public void setProductionExtractor(boolean extractor) {
        mEditor.putBoolean("production_extractor", extractor);
        mEditor.commit();
    }

    public void setAlreadyHasID(boolean already) {
        mEditor.putBoolean("already_id", already);
        mEditor.commit();
    }

    public boolean isAlreadyHaveID() {
        return mPrefs.getBoolean("already_id", false);
    }

    public void setLocalMute(boolean mute) {
        mEditor.putBoolean("mute_state", mute);
        mEditor.commit();
    }

    public boolean isLocalMute() {
        return mPrefs.getBoolean("mute_state", false);
    }

    public void setShareLinkHelp(boolean mute) {
        mEditor.putBoolean("share_link_help", mute);
        mEditor.commit();
    }

    public boolean getShareLinkHelp() {
        return mPrefs.getBoolean("share_link_help", true);
    }

    public String getAppLanguage() {
        // Returns null when no language has been stored.
        return mPrefs.getString("language", null);
    }

    public void setAppLanguage(String language) {
        mEditor.putString("language", language);
        mEditor.commit();
    }

    public String getProductionGuestPassword() {
        return mPrefs.getString("production_guest_password", null);
    }

    public void setProductionGuestPassword(String password) {
        mEditor.putString("production_guest_password", password);
        mEditor.commit();
    }
    public String getStagingGuestPassword() {
        return mPrefs.getString("staging_guest_password", null);
    }

    public void setStagingGuestPassword(String password) {
        mEditor.putString("staging_guest_password", password);
        mEditor.commit();
    }

    /**
     * AppHelper.getCurrentUser reads this key when staging and the production key otherwise.
     */
    public String getStagingUserName() {
        return mPrefs.getString("staging_user_name", null);
    }

    public void setStagingUserName(String name) {
        mEditor.putString("staging_user_name", name);
        mEditor.commit();
    }

    public String getProductionUserName() {
        return mPrefs.getString("production_user_name", null);
    }

    public void setProductionUserName(String name) {
        mEditor.putString("production_user_name", name);
        mEditor.commit();
    }

    public String getAuthUserId() {
        // Defaults to an empty string, unlike the other string getters, which default to null.
        return mPrefs.getString("auth_user_id", "");
    }

    public void setAuthUserId(String id) {
        mEditor.putString("auth_user_id", id);
        mEditor.commit();
    }

    /**
     * Reads four stored values into the shared mSettings and returns that same object on every
     * call.
     */
    public Settings getAudioSettings() {
        mSettings.inputVolume = getInputVolume();
        mSettings.outputVolume = getOutputVolume();
        mSettings.enableEchoCancellation = isAecEnabled();
        mSettings.enableAudioInput = isEnableAudioInput();

        return mSettings;
    }

    /**
     * Each of the four setters commits separately, so four disk writes happen one after another.
     */
    public void setAudioSettings(Settings settings) {
        setAecEnabled(settings.enableEchoCancellation);
        setEnableAudioInput(settings.enableAudioInput);
        setInputVolume(settings.inputVolume);
        setOutputVolume(settings.outputVolume);
    }

    public boolean isEnableAudioInput() {
        return mPrefs.getBoolean("audio_input_enable", true);
    }

    public void setEnableAudioInput(boolean enable) {
        mEditor.putBoolean("audio_input_enable", enable);
        mEditor.commit();
    }

    public boolean isAecEnabled() {
        return mPrefs.getBoolean("echo_cancellation", true);
    }

    public void setAecEnabled(boolean enable) {
        mEditor.putBoolean("echo_cancellation", enable);
        mEditor.commit();
    }

    public float getOutputVolume() {
        // Output volume defaults to 0.5 while input and crowd volumes default to 1.0.
        return mPrefs.getFloat("output_volumes", 0.5f);
    }

    public void setOutputVolume(float volume) {
        mEditor.putFloat("output_volumes", volume);
        mEditor.commit();
    }

    public float getInputVolume() {
        return mPrefs.getFloat("input_volumes", 1.0f);
    }

    public void setInputVolume(float volume) {
        mEditor.putFloat("input_volumes", volume);
        mEditor.commit();
    }

    public float getCrowdVolume() {
        return mPrefs.getFloat("crowd_volumes", 1.0f);
    }

    public void setCrowdVolume(float volume) {
        mEditor.putFloat("crowd_volumes", volume);
        mEditor.commit();
    }

    public int getMaxAudioSessions() {
        // Defaults to 12 sessions when unset.
        return mPrefs.getInt("max_audio_sessions", 12);
    }

    public void setMaxAudioSessions(int maxAudioSessions) {
        mEditor.putInt("max_audio_sessions", maxAudioSessions);
        mEditor.commit();
    }

    public String getFirebaseDeviceId() {
        return mPrefs.getString("firebase_device_id", null);
    }

    public void setFirebaseDeviceId(String deviceId) {
        mEditor.putString("firebase_device_id", deviceId);
        mEditor.commit();
    }

    public boolean getAnalyticsEnable() {
        return mPrefs.getBoolean("firebase_analytics_collection", true);
    }

    public void setAnalyticsEnable(boolean deviceId) {
        mEditor.putBoolean("firebase_analytics_collection", deviceId);
        mEditor.commit();
    }

    public boolean getPipMode() {
        return mPrefs.getBoolean("pip_mode", false);
    }

    public void setPipMode(boolean deviceId) {
        mEditor.putBoolean("pip_mode", deviceId);
        mEditor.commit();
    }

    public boolean getAgcState() {
        return mPrefs.getBoolean("is_agc_enabled", false);
    }

    public void setAgcState(boolean state) {
        mEditor.putBoolean("is_agc_enabled", state);
        mEditor.commit();
    }

    public void setAccessTokenExpiration(Date date) {
        // Stores the expiry as epoch milliseconds taken from date.getTime.
        long expTime = date.getTime();
        mEditor.putLong("expireToken", expTime);
        mEditor.commit();
    }

    public boolean isTokenValid() {
        // Compares stored epoch milliseconds with the current time; with nothing stored the value
        // is 0, so the token counts as invalid.
        return getAccessTokenExpired() > System.currentTimeMillis();
    }

    private long getAccessTokenExpired() {
        return mPrefs.getLong("expireToken", 0);
    }

    public String getInstalledVersion() {
        return mPrefs.getString("install_version", null);
    }
    public void setInstalledVersion(String version) {
        mEditor.putString("install_version", version);
        mEditor.commit();
    }

    public String getSubtitleFont() {
        // Defaults to "medium" when unset.
        return mPrefs.getString("font_size", "medium");
    }
    public void setSubtitleFont(String version) {
        mEditor.putString("font_size", version);
        mEditor.commit();
    }

    public String getRecentVideoJson() {
        return mPrefs.getString("recent_video", null);
    }

    public int getLastRemovedBannerId() {
        return mPrefs.getInt("last_removed_banner_id", 0);
    }
    public void seLastRemovedBannerId(int id) {
        mEditor.putInt("last_removed_banner_id", id);
        mEditor.commit();
    }

    public void setRecentVideoJson(String version) {
        mEditor.putString("recent_video", version);
        mEditor.commit();
    }

    public boolean isBetaFeaturesEnabled() {
        return mPrefs.getBoolean("beta_features_enable", false);
    }

    public void setBetaFeaturesEnabled(boolean enable) {
        mEditor.putBoolean("beta_features_enable", enable);
        mEditor.commit();
    }

    public String getTvProviderId() {
        return mPrefs.getString("tv_provider", null);
    }

    public void setTvProviderId(String id) {
        mEditor.putString("tv_provider", id);
        mEditor.commit();
    }

    public String getTvProviderName() {
        return mPrefs.getString("tv_provider_name", null);
    }

    public void setTvProviderName(String name) {
        mEditor.putString("tv_provider_name", name);
        mEditor.commit();
    }

    public boolean getOverlayHelper() {
        return mPrefs.getBoolean("overlay_helper_flag", true);
    }

    public void setOvelayHelper(boolean enable) {
        mEditor.putBoolean("overlay_helper_flag", enable);
        mEditor.commit();
    }

    public boolean getVisibleFlag() {
        return mPrefs.getBoolean("visible_flag", true);
    }

    public void setVisibleFlag(boolean visible) {
        mEditor.putBoolean("visible_flag", visible);
        mEditor.commit();
    }

    public boolean getPrivateFlag() {
        return mPrefs.getBoolean("private_flag", false);
    }

    public void setPrivateFlag(boolean isPrivate) {
        mEditor.putBoolean("private_flag", isPrivate);
        mEditor.commit();
    }

    public boolean isDebugOverlay() {
        return mPrefs.getBoolean("debug_overlay", false);
    }
    public void setDebugOverlay(boolean debug) {
        mEditor.putBoolean("debug_overlay", debug);
        mEditor.commit();
    }

    /**
     * Whether a local "halvah" choice is stored; without one, PartyRepository follows the remote
     * config flag halvahOverride.
     */
    public boolean containHalvah() {
        // contains tells an unset key from a stored false, which isHalvah alone cannot do because
        // it returns false for both.
        return mPrefs.contains("halvah");
    }

    public boolean isHalvah() {
        return mPrefs.getBoolean("halvah", false);
    }

    public boolean isAdmin() {
        return mPrefs.getBoolean("admin", false);
    }
    public void setAdmin(boolean debug) {
        mEditor.putBoolean("admin", debug);
        mEditor.commit();
    }

    public boolean getDeveloperMode() {
        return mPrefs.getBoolean("developer_mode", false);
    }

    public void setDeveloperMode(boolean enable) {
        mEditor.putBoolean("developer_mode", enable);
        mEditor.commit();
    }

    public boolean getActualDevelopment() {
        return mPrefs.getBoolean("actual_development", false);
    }

    public void setActualDevelopment(boolean enable) {
        mEditor.putBoolean("actual_development", enable);
        mEditor.commit();
    }

    public boolean isCastEnabled() {
        // The key string must stay exactly as written, or values already stored under it are no
        // longer found.
        return mPrefs.getBoolean("cast_enbaled", false);
    }

    public void setCastEnabled(boolean enable) {
        mEditor.putBoolean("cast_enbaled", enable);
        mEditor.commit();
    }

    public int getFlagPublicCount() {
        return mPrefs.getInt("flag_public_count", 0);
    }

    public void setFlagPublicCount(int debug) {
        mEditor.putInt("flag_public_count", debug);
        mEditor.commit();
    }

    public String readCookies() {
        return mPrefs.getString("video_uri_cookies", null);
    }

    public void setSaveData(boolean enable) {
        mEditor.putBoolean("save_data", enable);
        mEditor.commit();
    }
    public boolean isSaveData() {
        return mPrefs.getBoolean("save_data", false);
    }

    public void setSubstitle(boolean enable) {
        mEditor.putBoolean("substitle_on", enable);
        mEditor.commit();
    }
    public boolean isSubstitleOn() {
        return mPrefs.getBoolean("substitle_on", true);
    }

    public void setHideAvatar(boolean enable) {
        mEditor.putBoolean("hide_avatar_automatically", enable);
        mEditor.commit();
    }

    /**
     * Records the time only when none is stored yet, so later calls keep the first timestamp.
     */
    public void checkReviewTimeAndSet() {
        if (getReviewCurrentTime() == 0) {
            setReviewCurrentTime();
        }
    }

    public boolean canShowReview() {
        if (getReviewCurrentTime() == 0) {
            return false;
        }
        // Only reached after a non-zero timestamp has been stored.
        long difference = (System.currentTimeMillis() - getReviewCurrentTime());

        // 15 * 24 * 60 * 60 * 1000 is 1,296,000,000 ms, fifteen days, which fits in an int; for
        // example, a timestamp stored 1,296,000,001 ms ago gives true, and one stored exactly
        // 1,296,000,000 ms ago gives false.
        return (difference > (15 * 24 * 60 * 60 * 1000));
    }

    public void setReviewCurrentTime() {
        mEditor.putLong("review_time", System.currentTimeMillis());
        mEditor.commit();
    }

    public long getReviewCurrentTime() {
        return mPrefs.getLong("review_time", 0);
    }

    public boolean isHideAvatar() {
        return mPrefs.getBoolean("hide_avatar_automatically", false);
    }

    public boolean isUserPartyJoined() {
        return mPrefs.getBoolean("user_party_joined", false);
    }

    public void setUserPartyJoined(boolean isPartyChatMissed) {
        mEditor.putBoolean("user_party_joined", isPartyChatMissed);
        mEditor.commit();
    }

    public void clearAllPrefs() {
        // Removes every key in this file, including login, staging and user names, and apply
        // writes asynchronously.
        mEditor.clear();
        mEditor.apply();
    }

    /**
     * Resets six session keys, each with its own commit; user names, passwords, staging mode and
     * audio settings stay as they are.
     */
    public void logOut() {
        setLoggedin(false);
        setLocalMute(false);
        setPrivateFlag(false);
        setVisibleFlag(true);
        setRecentVideoJson(null);
        setUserPartyJoined(false);
    }


}
