/*
 * Holds a subtitle track's URL and language code as Gson reads them. Both have only getters and
 * stay null when their key is missing.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One subtitle track from the extractor.
 */
public class ExtractorSubtitle {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("languageCode")
    @Expose
    private String languageCode;

    public String getUrl() {
        return url;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
