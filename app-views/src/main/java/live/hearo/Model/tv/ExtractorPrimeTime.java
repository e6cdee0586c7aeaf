/*
 * Parsed from the primetime object of an extractor response: a signin string, a signinRedirectUrl
 * string and the mvpds list of ExtractorMvpd entries, which is null when the JSON omits it.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExtractorPrimeTime {

    @Expose
    @SerializedName("signin")
    private String signin;
    @Expose
    @SerializedName("signinRedirectUrl")
    private String signinRedirectUrl;
    @Expose
    @SerializedName("mvpds")
    private List<ExtractorMvpd> mvpds = null;

    public List<ExtractorMvpd> getMvpds() {
        return mvpds;
    }

    public String getSignin() {
        return signin;
    }

    public String getSigninRedirectUrl() {
        return signinRedirectUrl;
    }
}
