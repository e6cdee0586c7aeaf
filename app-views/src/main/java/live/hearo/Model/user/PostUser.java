package live.hearo.Model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-up request body: the account type ("GUEST") and the chosen user name.
 */
public class PostUser {

    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("username")
    @Expose
    public String username;
}
