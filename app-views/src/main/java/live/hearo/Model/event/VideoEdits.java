/*
 * Gson-mapped pair of a url and a name, both public fields with no accessors.
 */
package live.hearo.Model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoEdits {

    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("name")
    @Expose
    public String name;

}
