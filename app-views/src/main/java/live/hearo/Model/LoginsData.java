/*
 * Gson-mapped description of one sign-in entry. It holds a display name, description, thumbnail,
 * provider, type and signed-in state. It also holds sign-in and redirect URLs, redirect and
 * document-end scripts, current and previous MSO values, a previous requestor, a user agent and
 * nested ExtractorMvpd entries. Most fields are private with getters only. mso, previousMso,
 * previousRequestor and atDocumentEndScript also have setters, so callers can change them after
 * parsing; thumbnail is a public field.
 */
package live.hearo.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import live.hearo.Model.tv.ExtractorMvpd;

public class LoginsData {
    @Expose
    @SerializedName("mvpds")
    private List<ExtractorMvpd> mvpds = null;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("provider")
    private String provider;

    @Expose
    @SerializedName("signedIn")
    private boolean signedIn;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("signInUrl")
    private String signInUrl;

    @Expose
    @SerializedName("signInRedirectUrl")
    private String signInRedirectUrl;

    @Expose
    @SerializedName("signInRedirectScript")
    private String signInRedirectScript;

    @Expose
    @SerializedName("mso")
    private String mso;

    @Expose
    @SerializedName("previousMso")
    private String previousMso;

    @Expose
    @SerializedName("previousRequestor")
    private String previousRequestor;

    @Expose
    @SerializedName("atDocumentEndScript")
    private String atDocumentEndScript;

    @Expose
    @SerializedName("thumbnail")
    public String thumbnail;

    @Expose
    @SerializedName("userAgent")
    private String userAgent;

    public String getType() {
        return type;
    }

    /**
     * The id returned here is the provider value; no separate id key is mapped.
     */
    public String getId() {
        return provider;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * False when the JSON omits signedIn, the boolean default.
     */
    public boolean isSignedIn() {return signedIn; }

    public String getSignInUrl() {
        return signInUrl;
    }

    public String getSignInRedirectUrl() { return signInRedirectUrl; }

    public String getSignInRedirectScript() { return signInRedirectScript; }

    public List<ExtractorMvpd> getMvpds() { return mvpds; }

    public String getMso() { return mso; }

    public void setMso(String aMso) { mso = aMso; }

    public String getPreviousMso() { return previousMso; }

    public void setPreviousMso(String aPreviousMso) { previousMso = aPreviousMso; }

    public String getPreviousRequestor() { return previousRequestor; }

    public void setPreviousRequestor(String aPRequestor) { previousRequestor = aPRequestor; }

    public String getAtDocumentEndScript() { return atDocumentEndScript; }

    public void setAtDocumentEndScript(String aAtDocumentEndScript) { atDocumentEndScript = aAtDocumentEndScript; }

    public String getUserAgent() { return userAgent; }
}
