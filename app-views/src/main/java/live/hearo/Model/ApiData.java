/*
 * Gson-mapped response envelope carrying a numeric status, a message and a success flag.
 */
package live.hearo.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiData {

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("success")
    public boolean success;
}
