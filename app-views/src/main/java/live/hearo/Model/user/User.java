/*
 * Gson fills a read-only envelope from a single-user response: success and status report the
 * outcome, and message carries the server's text.
 */
package live.hearo.Model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of a single-user response; data carries the UserData.
 */
public class User {

    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the response has no data key, so check it before calling any UserData getter.
     */
    @SerializedName("data")
    @Expose
    private UserData data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UserData getData() {
        return data;
    }
}
