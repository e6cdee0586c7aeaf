/*
 * Models one invitation in both directions: Gson fills all four fields from a response, and the
 * setters let code build a request. id has no setter, so an invite built in code keeps a null id.
 */
package live.hearo.Model.invite;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped invitation; as a request body it carries eventId, recipient and singleUse.
 */
public class InviteData {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("eventId")
    @Expose
    private String eventId;
    @SerializedName("recipient")
    @Expose
    private String recipient;
    /**
     * Boxed, so an unset value stays null and is told apart from false; assigning getSingleUse()
     * to a boolean while it is null throws a NullPointerException.
     */
    @SerializedName("singleUse")
    @Expose
    private Boolean singleUse;

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public Boolean getSingleUse() {
        return singleUse;
    }

    public void setSingleUse(Boolean singleUse) {
        this.singleUse = singleUse;
    }
}
