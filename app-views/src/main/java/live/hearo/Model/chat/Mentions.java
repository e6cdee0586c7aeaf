/*
 * Holds the users named in a chat message as Gson reads them; users stays null when the JSON has
 * no "users" key.
 */
package live.hearo.Model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import live.hearo.Model.user.UserData;

/**
 * Users mentioned in a chat message.
 */
public class Mentions {

    @SerializedName("users")
    @Expose
    public List<UserData> users;
}
