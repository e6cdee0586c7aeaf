/*
 * Describes one event as read by Gson, with its identity, owner, name, description, tags,
 * call-to-action, privacy, visibility, video, playback sync, user count, sharing id and type.
 * getSync and getVideo create and keep an empty object when the JSON lacked one, so they never
 * return null. getCta and getTags, by contrast, can return null. isCommunityEvent reads the raw
 * type string.
 */
package live.hearo.Model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventData {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("owner")
    @Expose
    private String owner;
    @SerializedName("visible")
    @Expose
    public boolean visible;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("language")
    @Expose
    public String language;
    @SerializedName("tags")
    @Expose
    private List<String> tags = null;
    @SerializedName("cta")
    @Expose
    private Cta cta;

    /**
     * The JSON key "private" is a Java keyword, so the field is named privateFlag; getPrivate and
     * setPrivate read and write it.
     */
    @SerializedName("private")
    @Expose
    public boolean privateFlag;
    @SerializedName("sync")
    @Expose
    private Sync sync;
    @SerializedName("video")
    @Expose
    private Video video;

    @SerializedName("userCount")
    @Expose
    private int userCount;

    @SerializedName("sharedControls")
    @Expose
    public boolean sharedControls;

    @SerializedName("sharingId")
    @Expose
    private String sharingId;

    @SerializedName("mute")
    @Expose
    public boolean mute;

    @SerializedName("persistentChat")
    @Expose
    public String persistentChat;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("thumbnail")
    @Expose
    public String thumbnail;

    /**
     * On first call with nothing parsed, creates an empty Sync and keeps it. Later changes made
     * through the returned object therefore stay on this event.
     */
    public Sync getSync() {
        if (sync == null)
            sync = new Sync();
        return sync;
    }

    public void setCta(Cta cta) {
        this.cta = cta;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Same lazy creation as getSync: a missing video becomes an empty Video that is kept on the
     * event.
     */
    public Video getVideo() {
        if (video == null)
            video = new Video();
        return video;
    }

    public String getSharingId() {
        return sharingId;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getPrivate() {
        return privateFlag;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setPrivate(Boolean isPrivate) {
        this.privateFlag = isPrivate;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Cta getCta() {
        return cta;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSharingId(String sharingId) {
        this.sharingId = sharingId;
    }

    public void setSync(Sync sync) {
        this.sync = sync;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null-safe: a missing type counts as not community, and only the exact string "community"
     * matches.
     */
    public boolean isCommunityEvent() {
        return type != null && type.equals("community");
    }
}
