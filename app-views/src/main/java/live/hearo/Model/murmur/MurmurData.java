/*
 * Holds a murmur payload that Gson fills from the JSON keys channel, server, token, block and
 * crowdUser; the class has no setters, so values come from parsing.
 */
package live.hearo.Model.murmur;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MurmurData {

    /**
     * Public and without a getter, unlike the other fields, so callers read crowdUser directly.
     */
    @Expose
    @SerializedName("crowdUser")
    public String crowdUser;
    @Expose
    @SerializedName("channel")
    private int channel;
    @Expose
    @SerializedName("server")
    private String server;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("block")
    private int block;


    public int getChannel() {
        return channel;
    }

    public String getServer() {
        return server;
    }

    public String getToken() {
        return token;
    }

    public int getBlock() {
        return block;
    }
}
