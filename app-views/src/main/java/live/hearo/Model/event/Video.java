/*
 * Describes the video an event plays. Gson maps each JSON key onto a private field, and plain
 * getters and setters expose every field except edits. A missing key gives null rather than zero
 * or an empty string. edits is the one public field with no accessor, so code reads and writes it
 * directly.
 */
package live.hearo.Model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The video of an event. Every field is kept as a String, including offset and duration.
 */
public class Video {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("provider")
    @Expose
    private String provider;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("next")
    @Expose
    private String next;
    /**
     * Text, not a number: a parse is needed before any arithmetic, and Integer.parseInt throws on
     * null or on a value such as "12.5".
     */
    @SerializedName("offset")
    @Expose
    private String offset;
    @SerializedName("duration")
    @Expose
    private String duration;
    /**
     * Public and with no getter; null when the JSON has no "edits" array.
     */
    @SerializedName("edits")
    @Expose
    public List<VideoEdits> edits;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
