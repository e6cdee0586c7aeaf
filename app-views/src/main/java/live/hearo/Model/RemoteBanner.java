/*
 * Gson-mapped server banner with an id, type, text, url and test flag. It also has color helpers
 * that turn the type into app colors through the application context, so both the background color
 * and the text color follow from the type alone.
 */
package live.hearo.Model;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import live.hearo.App.HearoApp;
import live.hearo.R;

public class RemoteBanner {

    @Expose
    @SerializedName("id")
    public int id = -1;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("text")
    public String text;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("test")
    public boolean test;

    public int getBackgroundColor() {
        int backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.banner_blue);
        // a banner without a type keeps the default blue
        if (type == null) {
            return backgroundColor;
        }
        // Matching is exact and case-sensitive. warning and error are aliases for orange and red,
        // and any unlisted type, such as Yellow or RED, falls through to the blue default.
        switch (type) {
            case "black":
                backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.black);
                break;
            case "orange":
            case "warning":
                backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.banner_orange);
                break;
            case "red":
            case "error":
                backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.banner_red);
                break;
            case "green":
                backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.banner_green);
                break;
            case "purple":
                backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.banner_purple);
                break;
            case "pink":
                backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.banner_pink);
                break;
            case "white":
                backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.white);
                break;
            case "blue":
            case "info":
            default:
                backgroundColor = ContextCompat.getColor(HearoApp.getAppContext(), R.color.banner_blue);
        }

        return backgroundColor;
    }

    /**
     * Only a white banner gets black text; every other type, including null, gets white text.
     */
    public int getTextColor() {
        if(type != null && type.equals("white")) {
            return ContextCompat.getColor(HearoApp.getAppContext(), R.color.black);
        } else return ContextCompat.getColor(HearoApp.getAppContext(), R.color.white);
    }
}
