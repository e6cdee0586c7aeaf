/*
 * Playback sync state with two nullable Double values read from "startedAt" and "paused". Because
 * the types are boxed, a missing key stays null rather than 0, so callers must check before
 * unboxing.
 */
package live.hearo.Model.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sync {

    @SerializedName("startedAt")
    @Expose
    private Double startedAt;
    @SerializedName("paused")
    @Expose
    private Double paused;

    public Double getStartedAt() {
        return startedAt;
    }

    public Double getPaused() {
        return paused;
    }

    public void setStartedAt(Double startedAt) {
        this.startedAt = startedAt;
    }

    public void setPaused(Double paused) {
        this.paused = paused;
    }
}
