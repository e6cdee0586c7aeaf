/*
 * Response envelope for TV browse requests, with success, message and status, a TvBrowseData
 * payload and a top-level LoginsData login.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import live.hearo.Model.LoginsData;

public class TvBrowseModel {


    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("data")
    private TvBrowseData data;
    /**
     * Parsed separately from data.login, and either may be null, so callers must choose which one
     * to read.
     */
    @Expose
    @SerializedName("login")
    private LoginsData login;

    public boolean isSuccess() {
        return success;
    }

    public TvBrowseData getData() {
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
