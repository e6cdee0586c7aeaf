/*
 * Response envelope whose data is a single SectionsData object rather than a list as in
 * ProviderModel; Gson fills success, message, status and data.
 */
package live.hearo.Model.sections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SectionsModel {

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
     * Null when the response carries no data object.
     */
    @Expose
    @SerializedName("data")
    private SectionsData data;

    public boolean isSuccess() {
        return success;
    }

    public SectionsData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }


}
