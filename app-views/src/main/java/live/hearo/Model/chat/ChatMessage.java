/*
 * Holds one chat message as read by Gson: text, timestamps, sender id, attachments and mentions.
 * The message id may come under "id" or under "uuid". setUuid writes both, and getId prefers id
 * and falls back to uuid, so callers get whichever the JSON supplied.
 */
package live.hearo.Model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatMessage {

    @SerializedName("edited")
    @Expose
    public boolean edited;
    @SerializedName("eventId")
    @Expose
    public String eventId;
    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("lastModified")
    @Expose
    public String lastModified;
    @SerializedName("created")
    @Expose
    public String created;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("userId")
    @Expose
    public String userId;
    @SerializedName("receivedTime")
    @Expose
    public String receivedTime;

    /**
     * Stays null when the JSON has no attachments key; Chat.getChatType treats null and an empty
     * list alike.
     */
    @SerializedName("attachments")
    @Expose
    public List<Attachments> attachments = null;
    @SerializedName("mentions")
    @Expose
    public Mentions mentions;

    public ChatMessage() {

    }

    public void setUuid(String id) {
        this.id = id;
        this.uuid = id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public String getId() {
        return id == null ? uuid : id;
    }


}
