/*
 * Gson-mapped subset of event fields: visibility, language, video, sync state and privacy. The
 * JSON key "private" maps to privateFlag because private is a Java keyword.
 */
package live.hearo.Model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventBodyData {

    @SerializedName("visible")
    @Expose
    public boolean visible;

    @SerializedName("language")
    @Expose
    public String language;

    @SerializedName("video")
    @Expose
    public Video video;

    @SerializedName("sync")
    @Expose
    public Sync sync;

    @SerializedName("private")
    @Expose
    public boolean privateFlag;
}
