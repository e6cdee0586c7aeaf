package live.hearo.Model.inbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

import live.hearo.Model.user.UserData;

/**
 * Gson-mapped inbox item. userData is not part of the JSON: InboxRetriver fills it with the sender.
 */
public class InboxData {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("read")
    @Expose
    private boolean read;
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("metadata")
    @Expose
    private InboxMetaData inboxMetaData;

    public transient UserData userData;

    public String getId() {
        return id;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCreated() {
        return created;
    }

    public InboxMetaData getInboxMetaData() {
        return inboxMetaData;
    }

    /**
     * Newest first by the "created" time (epoch milliseconds, or ISO-8601 text); items without a
     * time go last.
     */
    public static Comparator<InboxData> timeComparator = (i1, i2) -> {
        if (i1.created == null || i2.created == null) {
            return Boolean.compare(i1.created == null, i2.created == null);
        }
        if (i1.created.matches("\\d+") && i2.created.matches("\\d+")) {
            return Long.compare(Long.parseLong(i2.created), Long.parseLong(i1.created));
        }
        return i2.created.compareTo(i1.created);
    };
}
