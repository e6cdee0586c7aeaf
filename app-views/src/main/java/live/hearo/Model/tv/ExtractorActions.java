package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One choice offered when an extraction has several actions: its title and the URL to extract.
 */
public class ExtractorActions {

    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("title")
    @Expose
    public String title;
}
