/*
 * Maps a response whose data is a JSON array of UserData. Users declares its data as a UserList
 * instead, so the class has to match the shape of the JSON that Gson reads.
 */
package live.hearo.Model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson envelope whose data is a plain list of users (no page or total).
 */
public class RecentUsers {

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
     * Null when data is absent. UserData.onlineComparator can sort a non-null list so that online
     * users come first.
     */
    @SerializedName("data")
    @Expose
    private List<UserData> data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<UserData> getData() {
        return data;
    }
}
