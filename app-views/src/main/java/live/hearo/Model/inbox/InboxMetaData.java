/*
 * Metadata for one inbox entry, read by Gson: event id, entry id, type, kind, sender fields, a
 * linked Video and an embedded UserData. The video is reached through getContent and setContent.
 * getSenderId prefers fromId over userId, and two predicates classify the entry by its type and
 * kind strings.
 */
package live.hearo.Model.inbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import live.hearo.Model.event.Video;
import live.hearo.Model.user.UserData;

public class InboxMetaData {

    @SerializedName("eventId")
    @Expose
    private String eventId;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("video")
    @Expose
    private Video video;

    @SerializedName("kind")
    @Expose
    private String kind;

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("from")
    @Expose
    private String from;

    public String getEventId() {
        return eventId;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Video getContent() {
        return video;
    }

    public void setContent(Video video) {
        this.video = video;
    }

    @SerializedName("fromId")
    @Expose
    private String fromId;

    @SerializedName("user")
    @Expose
    public UserData user;
    @SerializedName("senderName")
    @Expose
    public String senderName;

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    /**
     * Returns fromId when present and userId otherwise; the result is null only if both are null.
     */
    public String getSenderId() {
        return fromId == null ? userId : fromId;
    }

    /**
     * Null-safe check for the exact type "event_invitation".
     */
    public boolean isEventInvitation() {
        return type != null && type.equals("event_invitation");
    }

    /**
     * True for type "request_invitation", or for type "custom" paired with kind "request_invite".
     * Every comparison is null-guarded, so a null type or kind just yields false.
     */
    public boolean isRequestInvitation() {
        return (kind != null && type != null && type.equals("custom") && kind.equals("request_invite")) || (type != null && type.equals("request_invitation"));
    }
}
