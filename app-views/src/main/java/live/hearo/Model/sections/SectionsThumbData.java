/*
 * Holds one tile as Gson reads it, and only the public tag field can change after parsing. Because
 * the class has a no-argument constructor, Gson starts from the field initializers and keeps them
 * for any missing key. A missing offset therefore keeps its -1, and a missing duration stays 0.
 */
package live.hearo.Model.sections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tile of a section: a video or a provider. offset and duration are in seconds; offset stays
 * -1 when the JSON omits it (no progress bar).
 */
public class SectionsThumbData {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("tag")
    @Expose
    public String tag;
    /**
     * Seconds; 0 when missing, so guard any division by it.
     */
    @SerializedName("duration")
    @Expose
    private int duration;
    /**
     * Test offset >= 0 before drawing progress: that tells a real start at 0 apart from the -1 for
     * no offset.
     */
    @SerializedName("offset")
    @Expose
    private int offset = -1;
    @SerializedName("current")
    @Expose
    private boolean current;
    @SerializedName("thumbnailIsPoster")
    @Expose
    private boolean thumbnailIsPoster;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getChannel() {
        return channel;
    }

    public int getDuration() {
        return duration;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isThumbnailIsPoster() {
        return thumbnailIsPoster;
    }
}
