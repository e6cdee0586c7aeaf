/*
 * Browse data parsed by Gson from a TV browse response: url, provider, signOutRedirectUrl,
 * userAgent, a script string atDocumentEndScript and a LoginsData login object. The getters return
 * each value unchanged.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import live.hearo.Model.LoginsData;

public class TvBrowseData {

    @Expose
    @SerializedName("login")
    private LoginsData login;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("provider")
    private String provider;
    @Expose
    @SerializedName("signOutRedirectUrl")
    private String signOutRedirectUrl;
    @Expose
    @SerializedName("userAgent")
    private String userAgent;
    /**
     * Held as raw text; nothing here checks or changes it.
     */
    @Expose
    @SerializedName("atDocumentEndScript")
    private String atDocumentEndScript;

    public String getUrl() {
        return url;
    }

    public String getProvider() {
        return provider;
    }

    public String getSignOutRedirectUrl() {
        return signOutRedirectUrl;
    }

    public LoginsData getLogin() {
        return login;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAtDocumentEndScript() {
        return atDocumentEndScript;
    }
}
