/*
 * Username and password pair filled by Gson from JSON; with no setters, the values come only from
 * parsing.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TvPasswordModel {

    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
