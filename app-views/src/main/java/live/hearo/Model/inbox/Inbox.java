/*
 * Reply that carries a list of inbox entries under "data", plus a status code, a success flag and
 * a message. The fields are public and also have getters, and data stays null when the JSON omits
 * it.
 */
package live.hearo.Model.inbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Inbox {

    @SerializedName("success")
    @Expose
    public boolean success;
    @SerializedName("status")
    @Expose
    public int status;
    @SerializedName("data")
    @Expose
    public List<InboxData> data = null;

    @SerializedName("message")
    @Expose
    public String message;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public List<InboxData> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
