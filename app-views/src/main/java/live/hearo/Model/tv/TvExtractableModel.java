/*
 * Wraps the extractable() result in the envelope the other response models share: success, status
 * and message, then data. Gson fills every field and the class offers only getters.
 */
package live.hearo.Model.tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the extractor's extractable() answer around TvExtractableData.
 */
public class TvExtractableModel {

    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the answer has no data key, whatever success says; nothing here links the two.
     */
    @SerializedName("data")
    @Expose
    private TvExtractableData data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public TvExtractableData getData() {
        return data;
    }
}
