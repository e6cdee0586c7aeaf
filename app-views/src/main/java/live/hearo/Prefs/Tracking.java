/*
 * Sends named analytics events to Firebase Analytics. Each public method builds a Bundle of string
 * or number parameters and hands it to one private logger. The logger adds an "event" parameter
 * holding the current joined event's id, but only while HearoCall has a voice object and reports
 * at least one user; otherwise that parameter is null. Exceptions raised inside the logger are
 * caught and printed rather than passed to callers.
 */
package live.hearo.Prefs;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import live.hearo.App.HearoApp;
import live.hearo.Audio.HearoCall;
import live.hearo.Model.event.EventData;
import live.hearo.Utils.JoinType;
import live.hearo.viewmodel.JoinedEventViewModel;

import org.json.JSONObject;

public class Tracking {
    /**
     * Looks up the analytics instance from the application context on every call instead of
     * caching it.
     */
    public static FirebaseAnalytics getInstance() {
        return FirebaseAnalytics.getInstance(HearoApp.getAppContext());
    }

    /**
     * The "event" key is written after the caller's parameters, so any "event" value already in
     * the Bundle is replaced, for example one copied from JSON by trackExtractor.
     */
    private static void logEvent(String event, Bundle params) {
        try {
            params.putString("event", getEventId());
            getInstance().logEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getEventId() {
        // Both the voice object and a user count above zero are required; a voice object with zero
        // users counts as not joined.
        boolean joinedAsVoice = HearoCall.getVoice() != null &&
                HearoCall.getUser() != null && HearoCall.getUser().userCount() > 0;

        if (joinedAsVoice) {
            EventData event = JoinedEventViewModel.getEventData();
            if (event != null)
                return event.getId();
        }
        // A null here is stored in the Bundle as a null string value for "event".
        return null;
    }

    public static void createdAccount() {
        try {
            Bundle params = new Bundle();
            logEvent("sign_up", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void signIn() {
        Bundle params = new Bundle();
        logEvent("sign_in", params);
    }

    public static void sentTextMessage(String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        logEvent("sent_text_message", params);
    }

    public static void apiError(String message, String location) {
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("url", location);
        logEvent("api_exception1", params);
    }

    public static void inviteUser() {
        Bundle params = new Bundle();
        logEvent("invite_user", params);
    }

    public static void joinUser(JoinType type) {
        // NONE produces no event at all, so joined_party is never logged with an empty action.
        if (type == JoinType.NONE)
            return;

        Bundle params = new Bundle();
        params.putString("action", type.getValue());
        logEvent("joined_party", params);
    }

    /**
     * Treats a missing call user as zero users.
     */
    private static int getMumbleUserCount() {
        return HearoCall.getUser() != null ?
                HearoCall.getUser().userCount() : 0;
    }

    public static void joinParty() {
        // Nothing is logged when nobody is in the call; the count is read again for the parameter.
        if (getMumbleUserCount() > 0) {
            Bundle params = new Bundle();
            params.putInt("numUsers", getMumbleUserCount());
            logEvent("join_party", params);
        }
    }

    public static void userJoinedParty(int numUsers, boolean channelEmpty) {
        // Zero or negative counts are ignored.
        if (numUsers < 1)
            return;

        try {
            // A count of exactly 1 goes to the "empty" event. For example, numUsers=1 and
            // channelEmpty=true logs user_joined_party_empty with partyLeader=true. numUsers=3
            // logs user_joined_party and also records in PrefsManager that the user has joined a
            // party.
            if (numUsers <= 1) {
                Bundle params = new Bundle();
                params.putInt("numUsers", numUsers);
                params.putBoolean("partyLeader", channelEmpty);
                logEvent("user_joined_party_empty", params);
            } else {
                Bundle params = new Bundle();
                params.putInt("numUsers", numUsers);
                params.putBoolean("partyLeader", channelEmpty);
                logEvent("user_joined_party", params);
                PrefsManager.getInstance().setUserPartyJoined(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every top-level JSON key is copied as a string parameter. Malformed JSON throws, which is
     * caught, so nothing is logged.
     */
    public static void trackExtractor(String event, String json) {
        try {
            String url = null;
            JSONObject jo = new JSONObject(json);
            if (jo.has("url"))
                url = jo.getString("url");
            Bundle params = new Bundle();

            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String key = it.next();
                params.putString(key, jo.getString(key));
            }

            // The url value was already copied by the loop and is written again here.
            if (url != null) {
                params.putString("url", url);
            }

            logEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playBackError(String player, String title, String message) {
        Bundle params = new Bundle();
        params.putString("playerName", player);
        // The title argument is sent under the "code" key.
        params.putString("code", title);
        params.putString("message", message);

        logEvent("playback_error", params);
    }

    public static void register() {
        try {
            Bundle params = new Bundle();
            logEvent("register", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playedEmoji(String name) {
        Bundle params = new Bundle();
        params.putString("name", name);
        logEvent("played_emoji", params);
    }

    public static void shareLinkShared() {
        Bundle params = new Bundle();
        logEvent("sharing_link_shared", params);
    }

    public static void shareLinkCopied() {
        Bundle params = new Bundle();
        logEvent("sharing_link_copied", params);
    }

    /**
     * The caller's Bundle is sent as given and gains the "event" key in place.
     */
    public static void lowMemory(Bundle params) {
        logEvent("low_memory", params);
    }

    public static void trimMemory(Bundle params) {
        logEvent("trim_memory", params);
    }

    public static void lowStorage() {
        Bundle params = new Bundle();
        logEvent("low_storage", params);
    }
}
