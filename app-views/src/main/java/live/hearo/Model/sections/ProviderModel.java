/*
 * Response envelope whose data is a list of SectionsThumbData; Gson fills success, message, status
 * and data from the JSON, and the getters return them unchanged.
 */
package live.hearo.Model.sections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProviderModel {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("status")
    private int status;
    /**
     * Stays null when the JSON has no data key, so check before iterating.
     */
    @Expose
    @SerializedName("data")
    private List<SectionsThumbData> data;

    public boolean isSuccess() {
        return success;
    }

    public List<SectionsThumbData> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

}
