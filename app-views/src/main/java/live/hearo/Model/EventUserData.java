/*
 * Wraps either an event or a user under one display name and online flag, so both kinds can share
 * one list. Each constructor sets only one of eventData or userData, and isUser and isEvent test
 * which one is non-null. Two static comparators order entries: one puts online entries first, the
 * other sorts names alphabetically between online entries.
 */
package live.hearo.Model;

import java.util.Comparator;

import live.hearo.Model.event.EventData;
import live.hearo.Model.user.UserData;

public class EventUserData {
    private String eventOrUserName;
    /**
     * Public as well as behind its getter; the comparators read the field directly.
     */
    public boolean isOnline;
    private EventData eventData;
    private UserData userData;

    public EventUserData(String eventOrUserName, boolean isOnline, EventData eventData) {
        this.eventOrUserName = eventOrUserName;
        this.isOnline = isOnline;
        this.eventData = eventData;
    }

    public EventUserData(String eventOrUserName, boolean isOnline, UserData userData) {
        this.eventOrUserName = eventOrUserName;
        this.isOnline = isOnline;
        this.userData = userData;
    }

    public String getEventOrUserName() {
        return eventOrUserName;
    }

    public void setEventOrUserName(String eventOrUserName) {
        this.eventOrUserName = eventOrUserName;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public EventData getEventData() {
        return eventData;
    }

    public void setEventData(EventData eventData) {
        this.eventData = eventData;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public boolean isUser() {
        return userData != null;
    }

    public boolean isEvent() {
        return eventData != null;
    }

    /**
     * Compares u2 before u1 so that true sorts ahead of false, which puts online entries first.
     */
    public static Comparator<EventUserData> onlineComparator = (u1, u2) -> Boolean.compare(u2.isOnline, u1.isOnline);

    public static Comparator<EventUserData> nameComparator = (u1, u2) -> {
        // aToZ comparator
        String StringA = u1.getEventOrUserName();
        String StringB = u2.getEventOrUserName();

        // Names are compared only when both entries are online; any pair that includes an offline
        // entry compares as 0.
        if(u1.isOnline && u2.isOnline) {
            return StringA.compareTo(StringB);
        } else return 0;
    };
}
