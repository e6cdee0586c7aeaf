package live.hearo.Model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's watch history, as the server returns it inside UserData.
 */
public class WatchHistory {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
