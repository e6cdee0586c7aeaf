/*
 * Gson model for one name-value pair inside an embed; either part may be null.
 */
package live.hearo.Model.report

import com.google.gson.annotations.SerializedName

data class Fields(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("value")
        var value: String? = null
)
