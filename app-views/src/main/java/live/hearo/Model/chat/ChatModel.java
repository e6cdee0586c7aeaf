/*
 * Wraps a server reply that carries a status code, a success flag, a message string and a list of
 * chat messages under "data", all filled by Gson.
 */
package live.hearo.Model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatModel {
    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public List<ChatMessage> data;

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("status")
    public int status;
}
