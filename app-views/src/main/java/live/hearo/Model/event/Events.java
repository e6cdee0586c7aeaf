/*
 * Top-level reply to an event query: a status code, a success flag and a message, with the event
 * page nested under "data" as an EventList. Gson fills it, and only data has a setter.
 */
package live.hearo.Model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Events {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("data")
    @Expose
    private EventList data;

    public boolean getSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public EventList getData() {
        return data;
    }

    public void setData(EventList data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }
}
