/*
 * Carries one push registration between app and server, and Gson reads and writes each @Expose
 * field by its JSON key. Every field has a setter, so a record can be built or changed in code as
 * well as parsed.
 */
package live.hearo.Model.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped device registration for push notifications (id is null until the server gave one).
 */
public class DeviceData {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * A primitive, so a missing "enabled" key reads as false rather than null.
     */
    @SerializedName("enabled")
    @Expose
    private boolean enabled;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("description")
    @Expose
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
