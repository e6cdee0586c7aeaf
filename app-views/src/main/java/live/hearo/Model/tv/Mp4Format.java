package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One progressive MP4 rendition from the extractor; height is 0 when the JSON omits it.
 */
public class Mp4Format {

    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("height")
    @Expose
    private int height;

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }
}
