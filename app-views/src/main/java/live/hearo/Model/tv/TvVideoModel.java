/*
 * Holds a JSON response that Gson maps by the serialized names, carrying a success flag, message,
 * status, login details, video data, a title and a list of extractor actions, with getters for
 * five of them.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import live.hearo.Model.LoginsData;

/**
 * Envelope like TvBrowseModel, but status, login and data are also public fields, reachable
 * without getters. An absent status reads 0.
 */
public class TvVideoModel {

    /**
     * Success and message are private and readable only through their getters; a missing key
     * leaves success false and message null.
     */
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("login")
    public LoginsData login;
    @Expose
    @SerializedName("data")
    public TvVideoData data;
    /**
     * Title and actions have no getters, so callers read these fields directly; either one stays
     * null when its key is absent.
     */
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("actions")
    public List<ExtractorActions> actions;

    public boolean isSuccess() {
        return success;
    }

    public TvVideoData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public LoginsData getLogin() {
        return login;
    }
}
