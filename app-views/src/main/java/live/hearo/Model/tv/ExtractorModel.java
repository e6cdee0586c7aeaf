/*
 * Gson reads the extractor's player answer into these fields. Beside success, status and message
 * there are two payloads: data, an ExtractorData, and login, a LoginsData. Either is null when its
 * key is absent, so read each one only after a null check.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import live.hearo.Model.LoginsData;

/**
 * Envelope of an extractor player answer; login is set when the provider needs a sign-in.
 */
public class ExtractorModel {

    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("login")
    @Expose
    private LoginsData login;
    @SerializedName("data")
    @Expose
    private ExtractorData data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LoginsData getLogin() {
        return login;
    }

    public ExtractorData getData() {
        return data;
    }
}
