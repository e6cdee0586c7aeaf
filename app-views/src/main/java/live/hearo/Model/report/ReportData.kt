/*
 * Gson model of a report payload: sender name, avatar URL and embeds. Every parameter has a
 * default, so Kotlin adds a no-argument constructor.
 */
package live.hearo.Model.report

import com.google.gson.annotations.SerializedName

data class ReportData(

        @SerializedName("username")
        var username: String? = null,
        @SerializedName("avatar_url")
        var avatarUrl: String? = null,
        @SerializedName("embeds")
        var embeds: ArrayList<Embeds> = arrayListOf()

)
