/*
 * Gson maps each JSON key onto a private field: success, status and message report how the call
 * went, and data holds the registered device. The class has only getters, so it does not change
 * after parsing.
 */
package live.hearo.Model.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of a device registration response; data.id is the server's device id.
 */
public class Device {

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
     * Null when the response has no data key, so check it before reading the id.
     */
    @SerializedName("data")
    @Expose
    private DeviceData data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DeviceData getData() {
        return data;
    }
}
