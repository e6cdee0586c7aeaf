/*
 * Gson maps the server's answer for one invitation onto these fields: success, status and message
 * tell how the call went, and data holds the invitation. Only getters exist, so the object does
 * not change once parsed.
 */
package live.hearo.Model.invite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of a single-invite response.
 */
public class Invite {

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
     * Null when the response carries no data.
     */
    @SerializedName("data")
    @Expose
    private InviteData data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public InviteData getData() {
        return data;
    }
}
