// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served by the
// registry). No config server is reachable, so the active values are the static defaults of the
// real SDK (false, ""), unless a value was set with setValue (the app itself never does).
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }

    /**
     * There is no server to fetch from: the active values stay as they are.
     */
    public void fetchAndActivate() {
    }

    public synchronized void setValue(String key, String value) {
        values.put(key, value);
    }

    public synchronized boolean getBoolean(String key) {
        String value = values.get(key);
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
