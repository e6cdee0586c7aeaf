/*
 * Four boolean flags, browse, video, player and list, parsed by Gson; since they are primitives, a
 * key missing from the JSON reads as false rather than null.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TvExtractableData {

    @Expose
    @SerializedName("browse")
    private boolean browse;
    @Expose
    @SerializedName("video")
    private boolean video;
    @Expose
    @SerializedName("player")
    private boolean player;
    @Expose
    @SerializedName("list")
    private boolean list;

    public boolean isBrowse() {
        return browse;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isPlayer() {
        return player;
    }

    public boolean isList() {
        return list;
    }
}
