/*
 * Uses the same success, status and message envelope as User, but data is a UserList. Gson fills
 * the fields and only getters expose them.
 */
package live.hearo.Model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of a user list response; data carries the page of users.
 */
public class Users {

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
     * Null when the JSON has no data key, so every read of the page needs a null check first.
     */
    @SerializedName("data")
    @Expose
    private UserList data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UserList getData() {
        return data;
    }
}
