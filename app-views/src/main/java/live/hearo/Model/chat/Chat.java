/*
 * Models one chat item parsed by Gson and sorts it into a display category. The item's payload may
 * arrive under either the "message" key or the "data" key, and getMessage and getChatType both
 * prefer message and fall back to data. Sorting looks first at the type string and then at the
 * first attachment's type. HearoUtils.isImageUrl splits file attachments into images and plain
 * files.
 */
package live.hearo.Model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import live.hearo.Utils.HearoUtils;

public class Chat {

    public static final String ACTION_CREATE = "create";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_MOVED = "moved";
    public static final String TYPE_USER = "user";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_SUGGEST = "suggest_content";
    public static final String TYPE_EMOJI = "emoji";
    @SerializedName("eventId")
    @Expose
    private String eventId;
    @SerializedName("emoji")
    @Expose
    private String emoji;
    @SerializedName("message")
    @Expose
    private ChatMessage message;
    @SerializedName("data")
    @Expose
    private ChatMessage data;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("senderName")
    @Expose
    private String senderName;
    private String suggestionMessage;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSuggestionMessage() {
        return suggestionMessage;
    }

    public void setSuggestionMessage(String suggestionMessage) {
        this.suggestionMessage = suggestionMessage;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public ChatMessage getMessage() {
        return message == null ? data : message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    /**
     * Only a type of "message" can give anything but OTHER, and then only the first attachment
     * decides. Example: a first attachment of type "file" whose url HearoUtils.isImageUrl accepts
     * gives IMAGE, and any other url gives FILE. With no attachments and text "hi" the result is
     * TEXT. An attachment with a null or unknown type gives OTHER without the text being looked
     * at.
     */
    public ChatType getChatType() {
        ChatMessage msg = null;
        if (message == null) {
            // falls back to "data" and keeps it as the message from now on
            msg = message = data;
        } else {
            msg = message;
        }
        // type must be non-null here, or a NullPointerException follows. When type is "message",
        // message or data must exist, and text must be non-null if there are no attachments. An
        // empty attachment list is treated like a missing one.
        if (type.equals("message")) {
            if (msg.getAttachments() != null && msg.getAttachments().size() > 0) {
                Attachments at = msg.getAttachments().get(0);
                if (at.getType() != null) {
                    if (at.getType().equals("social")) {
                        return ChatType.SOCIAL;
                    } else if (at.getType().equals("suggestion")) {
                        return ChatType.SUGGESTION;
                    } else if (at.getType().equals("file")) {
                        if (HearoUtils.isImageUrl(at.url))
                            return ChatType.IMAGE;
                        else return ChatType.FILE;
                    }
                }
            } else if (!msg.text.isEmpty()) {
                return ChatType.TEXT;
            }
        }
        return ChatType.OTHER;
    }

    public enum ChatType {
        TEXT, SOCIAL, SUGGESTION, FILE, IMAGE, OTHER
    }
}
