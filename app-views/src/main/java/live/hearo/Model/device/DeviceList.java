/*
 * Uses the same envelope as Device, but data is a list of DeviceData records. Gson fills it and
 * only getters expose it.
 */
package live.hearo.Model.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson envelope of the user's registered devices.
 */
public class DeviceList {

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
     * Null, not empty, when the JSON omits data; an empty JSON array gives an empty list.
     */
    @SerializedName("data")
    @Expose
    private List<DeviceData> data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DeviceData> getData() {
        return data;
    }
}
