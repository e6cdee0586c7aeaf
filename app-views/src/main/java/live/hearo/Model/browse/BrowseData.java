/*
 * Holds six boolean flags that Gson reads from the JSON keys of the same names. The class has only
 * getters, so the flags are set when Gson fills the object, and any key missing from the JSON
 * leaves its flag false.
 */
package live.hearo.Model.browse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrowseData {

    @SerializedName("browse")
    @Expose
    private boolean browse;
    @SerializedName("video")
    @Expose
    private boolean video;
    @SerializedName("player")
    @Expose
    private boolean player;
    @SerializedName("list")
    @Expose
    private boolean list;
    @SerializedName("playable")
    @Expose
    private boolean playable;
    @SerializedName("extractable")
    @Expose
    private boolean extractable;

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

    public boolean isPlayable() {
        return playable;
    }

    public boolean isExtractable() {
        return extractable;
    }
}
