/*
 * Gson model for one titled embed in a report, holding its list of fields.
 */
package live.hearo.Model.report

import com.google.gson.annotations.SerializedName

data class Embeds(
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("fields")
        var fields: ArrayList<Fields> = arrayListOf()
)
