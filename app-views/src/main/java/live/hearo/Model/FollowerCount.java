/*
 * Gson mapping of a response envelope whose data field is a single integer count, alongside
 * status, message and success.
 */
package live.hearo.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FollowerCount {
    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("data")
    public int data;
}
