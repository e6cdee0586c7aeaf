package live.hearo.Model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

/**
 * Gson-mapped user. Also the body of PUT /users/me, where only the fields that are set are sent
 * (nulls are dropped), so the optional flags are objects, not primitives.
 */
public class UserData {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("avatarUrl")
    @Expose
    private String avatarUrl;
    /**
     * "online", "away" or "offline"; null when the server did not say.
     */
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("online")
    @Expose
    private Boolean online;
    @SerializedName("currentEventId")
    @Expose
    private String currentEventId;
    @SerializedName("friend")
    @Expose
    private Boolean friend;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("isAdmin")
    @Expose
    public boolean isAdmin;
    /**
     * "GUEST" or "REGISTERED".
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("locale")
    @Expose
    public String locale;
    @SerializedName("watchHistory")
    @Expose
    private List<WatchHistory> watchHistory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * True only when the server marks the user as connected.
     */
    public boolean isOnline() {
        return online != null && online;
    }

    public String getCurrentEventId() {
        return currentEventId;
    }

    /**
     * True only when the server marks the user as a friend (followed both ways).
     */
    public boolean isFriend() {
        return friend != null && friend;
    }

    public String getRole() {
        return role;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<WatchHistory> getWatchHistory() {
        return watchHistory;
    }

    /**
     * Puts online users first; the order among online (or offline) users is kept.
     */
    public static Comparator<UserData> onlineComparator = (u1, u2) -> Boolean.compare(u2.isOnline(), u1.isOnline());
}
