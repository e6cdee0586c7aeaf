/*
 * Parses an extractor response for one piece of media. It holds a url with its type, request
 * headers, subtitles, candidate MP4 formats, DRM license urls, a browse target and PrimeTime data.
 * Gson fills the fields from JSON, and setUrl, setType and setVideo let callers overwrite url,
 * type and video after parsing. getBestMp4Video is static and takes its list as an argument, so it
 * works on the mp4s field or on any other list of formats.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ExtractorData {

    public void setVideo(ExtractorVideoInfo video) {
        this.video = video;
    }

    @Expose
    @SerializedName("subtitles")
    public List<ExtractorSubtitle> subtitles = null;
    @Expose
    @SerializedName("headers")
    public Map<String, String> headers = null;
    @Expose
    @SerializedName("video")
    private ExtractorVideoInfo video;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("browse")
    private ExtractorBrowse browse;
    @Expose
    @SerializedName("primetime")
    private ExtractorPrimeTime primetime;
    @Expose
    @SerializedName("dash_manifest")
    private String dashManifest;
    @Expose
    @SerializedName("license_url")
    private String licenseUrl;
    @Expose
    @SerializedName("widevine_license_url")
    private String widevineLicenseUrl;
    @Expose
    @SerializedName("mp4s")
    public List<Mp4Format> mp4s = null;

    public List<ExtractorSubtitle> getSubtitles() {
        return subtitles;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
    /**
     * Returns the field parsed from the url key, or the value last passed to setUrl.
     */
    public String getPlayingUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getWidevineLicenseUrl() {
        return widevineLicenseUrl;
    }

    @Expose
    @SerializedName("playable")
    private boolean playable;
    @Expose
    @SerializedName("extractable")
    private boolean extractable;
    @Expose
    @SerializedName("local")
    private boolean local;
    @Expose
    @SerializedName("provider")
    private String provider;

    public String getProvider() {
        return provider;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Keeps the last format whose height is exactly 720, since the loop overwrites hdFormat on
     * each match. If no height is 720 it falls back to the first entry, and a null or empty list
     * gives null. Example: heights 480, 720, 1080, 720 return the fourth entry; heights 480, 1080
     * return the 480 entry.
     */
    public static Mp4Format getBestMp4Video(List<Mp4Format> mp4s) {
        if (mp4s!=null && mp4s.size()>0){
            Mp4Format hdFormat=null;
            for (Mp4Format format:mp4s){
                if (format.getHeight()==720){
                    hdFormat=format;
                }
            }
            if (hdFormat!=null){
               return hdFormat;
            }
            else {
                return mp4s.get(0);
            }
        }
        else return null;
    }

    public ExtractorBrowse getBrowse() {
        return browse;
    }

    public boolean isLocal() {
        return local;
    }
}
