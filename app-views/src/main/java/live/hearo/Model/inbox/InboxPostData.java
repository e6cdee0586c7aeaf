/*
 * Pairs an inbox message string with its InboxMetaData, which Gson reads from the JSON key
 * "metadata". Both have getters and setters, so the object can also be built by hand.
 */
package live.hearo.Model.inbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InboxPostData {

    @SerializedName("metadata")
    @Expose
    private InboxMetaData inboxMetaData;
    @SerializedName("message")
    @Expose
    public String message;

    public InboxMetaData getInboxMetaData() {
        return inboxMetaData;
    }

    public void setInboxMetaData(InboxMetaData inboxMetaData) {
        this.inboxMetaData = inboxMetaData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
