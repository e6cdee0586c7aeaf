/*
 * Url and provider pair parsed by Gson, reached through ExtractorData.getBrowse; both stay null if
 * the JSON omits them.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExtractorBrowse {


    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("provider")
    private String provider;

    public String getUrl() {
        return url;
    }

    public String getProvider() {
        return provider;
    }
}
