/*
 * Carries one event tag, such as the string constants here, with an optional payload. The payload
 * is either a generic object or a sender plus JSON text, depending on the constructor used, and
 * any field that constructor does not set stays null.
 */
package live.hearo.Prefs;

public class MessageEvent {

    public static final String USER_ADD = "user_add";
    public static final String USER_REMOVED = "user_removed";

    public static final String USER_UPDATE = "user_update";

    public static final String ON_CONNECTED = "on_connected";
    public static final String ON_DISCONNECTED = "on_disconnected";

    public static final String ON_CONTROL_MESSAGE = "on_control_message";

    /**
     * Only the tag is final; json, from and object are public and can be changed after
     * construction.
     */
    private final String message;

    public String json;
    public String from;

    public Object object;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, Object object) {
        this.message = message;
        this.object = object;
    }

    public MessageEvent(String message, String from, String json) {
        this.message = message;
        this.json = json;
        this.from = from;
    }

    public String getMessage() {
        return message;
    }
}
