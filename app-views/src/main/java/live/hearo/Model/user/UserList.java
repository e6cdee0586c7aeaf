/*
 * Holds a Gson-decoded user list: the "total" count and the "results" entries; if the JSON lacks
 * "results", getResults returns null.
 */
package live.hearo.Model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserList {
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("results")
    @Expose
    private List<UserData> results = null;

    public int getTotal() {
        return total;
    }

    public List<UserData> getResults() {
        return results;
    }
}
