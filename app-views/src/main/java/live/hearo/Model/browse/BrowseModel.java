/*
 * Gson model of a browse reply: success flag, status, message and the BrowseData payload, exposed
 * through getters only.
 */
package live.hearo.Model.browse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of an extractor browse result around BrowseData.
 */
public class BrowseModel {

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
     * Stays null when the reply has no data field.
     */
    @SerializedName("data")
    @Expose
    private BrowseData data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BrowseData getData() {
        return data;
    }
}
