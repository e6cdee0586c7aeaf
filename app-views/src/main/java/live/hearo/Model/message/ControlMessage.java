package live.hearo.Model.message;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A control message of the voice channel: "message" (chat), "event" (updated party data) or
 * "user" (a user moved to another party).
 */
public class ControlMessage {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("eventId")
    @Expose
    private String eventId;
    @SerializedName("data")
    @Expose
    private JsonElement data;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * The payload as JSON text: a string payload is returned as it is, an object as its JSON.
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
