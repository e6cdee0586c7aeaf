/*
 * One entry of the mvpds list in ExtractorPrimeTime; Gson fills name, mso, requestor and top,
 * which are public fields and can also be read through the getters.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExtractorMvpd {

    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("mso")
    public String mso;
    @Expose
    @SerializedName("requestor")
    public String requestor;
    /**
     * A primitive, so it reads false when the key is absent.
     */
    @Expose
    @SerializedName("top")
    public boolean top;

    public String getName() {
        return name;
    }

    public String getMso() {
        return mso;
    }

    public String getRequestor() {
        return requestor;
    }

    public boolean isTop() {
        return top;
    }

}
