/*
 * Gson wrapper pairing a success flag with the LoginsData object read from the JSON data key,
 * exposed through getLoginData.
 */
package live.hearo.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginsModel {
    @Expose
    @SerializedName("success")
    private boolean success;

    @Expose
    @SerializedName("data")
    private LoginsData login;

    public boolean isSuccess() {
        return success;
    }

    public LoginsData getLoginData() {
        return login;
    }
}
