/*
 * Notification record with a MESSAGE, INVITE or ALERT type, title, message, avatar URL and an
 * integer priority.
 */
package live.hearo.Model;

public class InAppNotification {
    public enum MessageType { MESSAGE, INVITE, ALERT }
    public MessageType type;
    public String title;
    public String message;
    public String avatarUrl;
    public int priority;
}
