/*
 * One page of event results filled by Gson: the results list, which is null if the JSON lacks it,
 * and a separate count read from the "total" key.
 */
package live.hearo.Model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventList {

    @SerializedName("results")
    @Expose
    private List<EventData> results = null;
    @SerializedName("total")
    @Expose
    private int total;

    public int getTotal() {
        return total;
    }

    public List<EventData> getResults() {
        return results;
    }
}
