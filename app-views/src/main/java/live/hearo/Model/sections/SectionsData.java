/*
 * Named group of section entries parsed by Gson and carried as the data of SectionsModel;
 * getSections returns the parsed list as is, or null if it is absent.
 */
package live.hearo.Model.sections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SectionsData {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("sections")
    private List<SectionsMetaData> sections;

    public String getName() {
        return name;
    }

    public List<SectionsMetaData> getSections() {
        return sections;
    }
}
