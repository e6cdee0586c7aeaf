/*
 * Gson model of one chat attachment with public fields and plain getters and setters; any field
 * missing from the JSON stays null.
 */
package live.hearo.Model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import live.hearo.Model.event.Video;

/**
 * One chat attachment: a link preview ("social"), a file, or a suggested video ("suggestion").
 */
public class Attachments {

    /**
     * Kept as the reply gives it; nothing in this class checks it against the kinds named above.
     */
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("filename")
    @Expose
    public String filename;
    /**
     * Holds the same event Video model the player uses, so a suggestion carries a full video
     * record.
     */
    @SerializedName("video")
    @Expose
    public Video video;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }
}
