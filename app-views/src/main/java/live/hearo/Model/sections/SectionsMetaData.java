package live.hearo.Model.sections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of a browse page: a title, a layout type ("large", "small", "circle"), the tile
 * aspect ratio (width / height, 1 when omitted) and its tiles.
 */
public class SectionsMetaData {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("aspect")
    @Expose
    private double aspect = 1;
    @SerializedName("aspectFit")
    @Expose
    private boolean aspectFit;
    @SerializedName("wrap")
    @Expose
    public boolean wrap;
    @SerializedName("items")
    @Expose
    private List<SectionsThumbData> items;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public double getAspect() {
        return aspect;
    }

    public boolean isAspectFit() {
        return aspectFit;
    }

    public List<SectionsThumbData> getItems() {
        return items;
    }
}
