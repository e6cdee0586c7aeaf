package live.hearo.Model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Call-to-action of an event: a button text, its link and whether it shows.
 */
public class Cta {

    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("enabled")
    @Expose
    public boolean enabled;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
