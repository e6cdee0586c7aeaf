/*
 * Sends user reports, issue reports and feedback to a Discord webhook as a single embed, with each
 * type going to its own webhook and embed title. callDiscordApi picks the sender by type, and
 * sendDiscordData first asks the Google translation API to put the title and text into English.
 * sendDiscordDataFinal then posts the webhook JSON, with any translation appended under the
 * originals. The final callbacks run on the UI thread of MainActivity.mContext. getPlatformData
 * builds the device and app diagnostics that go into the embed and are handed to onSuccess.
 */
package live.hearo.handler

import android.content.res.Resources
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import live.hearo.Activity.MainActivity
import live.hearo.Model.user.UserData
import live.hearo.Prefs.UserPrefs
import live.hearo.Utils.AppLog
import live.hearo.Utils.Hosts
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.JSON
import live.hearo.extractors.ExtractorInstance
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

object DiscordReportHandler {
    const val TYPE_REPORT_USER="report_user";
    const val TYPE_REPORT_ISSUE="report_issue";
    const val TYPE_FEEDBACK="feedback";


    /**
     * type must be one of the three constants above; any other string matches no branch, so
     * nothing is sent and neither callback ever fires. userData is read only for TYPE_REPORT_USER.
     */
    fun callDiscordApi(
        type: String,
        title: String,
        text: String,
        email: String,
        onSuccess: ((String) -> Unit)? = null,
        onError: (() -> Unit)? = null,
        userData: UserData? =null
    ) {
        when (type) {
            TYPE_REPORT_USER -> {
                sendReportUser(title, text, email, onSuccess, onError,userData)
            }
            TYPE_REPORT_ISSUE -> {
                sendReportIssue(title, text, email, onSuccess, onError)
            }
            TYPE_FEEDBACK -> {
                sendFeedback(title, text, email, onSuccess, onError)
            }
        }
    }

    private fun sendFeedback(
        title: String,
        text: String,
        email: String,
        onSuccess: ((String) -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        sendDiscordData("Feedback (Android)", title,
            text,
            Hosts.url("https://discord.com/api/webhooks/FEEDBACK_WEBHOOK_ID/FEEDBACK_WEBHOOK_TOKEN"),
            email,
            onSuccess,onError
        )
    }

    private fun sendReportIssue(
        title: String,
        text: String,
        email: String,
        onSuccess: ((String) -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        sendDiscordData("Report Issue (Android)",
            title,
            text,
            Hosts.url("https://discord.com/api/webhooks/REPORT_ISSUE_WEBHOOK_ID/REPORT_ISSUE_WEBHOOK_TOKEN"),
            email,
            onSuccess,
            onError
        )
    }

    private fun sendReportUser(
        title: String,
        text: String,
        email: String,
        onSuccess: ((String) -> Unit)? = null,
        onError: (() -> Unit)? = null,
        userData: UserData? = null
    ) {
        // The reported user's name goes into the embed title; with a null userData the string
        // template yields "Report User-null(Android)".
        sendDiscordData("Report User-${userData?.username}(Android)", title,
            text,
            Hosts.url("https://discord.com/api/webhooks/REPORT_USER_WEBHOOK_ID/REPORT_USER_WEBHOOK_TOKEN"),
            email,
            onSuccess, onError)
    }

    /**
     * Runs in two steps: translate, then post. Every path, whether translated, untranslated,
     * failed or throwing, ends in exactly one sendDiscordDataFinal call, so the report is still
     * sent when translation fails.
     */
    private fun sendDiscordData(
        type: String,
        title: String,
        text: String,
        url: String,
        email: String,
        onSuccess: ((String) -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {

        // Title and text are URL-encoded separately because they travel inside the query string of
        // a GET request.
        val t = URLEncoder.encode(title, StandardCharsets.UTF_8.toString())
        val d = URLEncoder.encode(text, StandardCharsets.UTF_8.toString())



        val client = OkHttpClient()

        // q carries both strings as one JSON array, so the reply holds a single translatedText
        // that is parsed back into a list; for example q=["Hola","Texto"] may come back as
        // ["Hello","Text"].
        val get = "key=TRANSLATE_API_KEY&format=text&target=en&q=${
            JSON.stringify(arrayListOf(t,d).toArray())
            }"
        val request = Request.Builder()
            .url(Hosts.url("https://translation.googleapis.com/language/translate/v2?$get"))
            .get()
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // OkHttp calls this on a background thread, not the UI thread.
                if (response.isSuccessful && response.body!=null) {
                    try {
                        val s = response.body?.string()
                        // Only the first translation entry is read, because q sent a single
                        // string.
                        val get1 = JSONObject(s).getJSONObject("data")
                            .getJSONArray("translations")[0] as JSONObject
                        val translatedText = get1.getString("translatedText")
                        val sourceLanguage = get1.getString("detectedSourceLanguage")
                        // When the detected source is English the originals go out unchanged;
                        // otherwise each translation is appended below its original after a blank
                        // line.
                        if (sourceLanguage != "en") {
                            val parse = JSON.parse<List<String>>(translatedText,object: TypeToken<List<String>>(){}) as List<String>
                            // At least two elements are needed, one for the title and one for the
                            // text; a shorter list means the array did not survive translation, so
                            // the originals are sent instead.
                            if (parse.size > 1) {
                                val newTitle=title+" \n\n "+parse[0]
                                val newText=text.toString()+" \n\n "+parse[1]
                                sendDiscordDataFinal(type, newTitle,newText, url, email, onSuccess, onError)
                                return;
                            }
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }

                response.close()
                sendDiscordDataFinal(type, title, text, url, email, onSuccess, onError)
            }

            // A network failure during translation still sends the report untranslated.
            override fun onFailure(call: Call, e: IOException) {
                sendDiscordDataFinal(type, title, text, url, email, onSuccess, onError)
            }
        })


    }

     /**
      * Builds the webhook payload: the sender name and avatar come from UserPrefs, and one embed
      * titled with type holds four fields in the order Email, Title, Text, Platform.
      */
     fun sendDiscordDataFinal(type: String, title: String, text: String, url: String, email: String, onSuccess: ((String) -> Unit)? = null, onError: (() -> Unit)? = null) {
        val jbody = JSONObject()
        jbody.put("username", UserPrefs.getMyUserName())
        jbody.put("avatar_url", UserPrefs.getMyUserData().avatarUrl)
        val titleField = JSONObject()
        titleField.put("name", "Title")
        titleField.put("value", title)

        val emailField = JSONObject()
        emailField.put("name", "Email")
        emailField.put("value", email)

        val textField = JSONObject()
        textField.put("name", "Text")
        textField.put("value", text)

        val platformField = JSONObject()
        platformField.put("name", "Platform")
        // getPlatformData returns null when no extractor instance exists, and toString on that
        // null gives the text "null".
        platformField.put("value", getPlatformData().toString())





        val jsonArray1 = JSONArray()

        jsonArray1.put(emailField)
        jsonArray1.put(titleField)
        jsonArray1.put(textField)
        jsonArray1.put(platformField)


        val jsonObject = JSONObject()
        jsonObject.put("title", type)
        jsonObject.put("fields", jsonArray1)

        val jsonArray = JSONArray()
        jsonArray.put(jsonObject)


        jbody.put("embeds", jsonArray)




        val client = OkHttpClient()

        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body = jbody.toString().toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(url)
            .method("POST", body)
            .build()
        AppLog.v("OkHttpClient.JSON BODY ${  jbody }")
        // OkHttp delivers these callbacks off the main thread, so both of them post to the UI
        // thread before running caller code.
        client.newCall(request).enqueue(object : Callback {
            // Only a 2xx response counts as success. onError fires on an error status code or a
            // transport failure.
            override fun onResponse(call: Call, response: Response) {
                val ok = response.isSuccessful
                response.close()
                MainActivity.mContext.runOnUiThread {
                    // onSuccess receives freshly built platform text, not anything from the
                    // webhook response.
                    if (ok) onSuccess?.invoke(getPlatformData().toString()) else onError?.invoke()
                }

            }

            override fun onFailure(call: Call, e: IOException) {
                MainActivity.mContext.runOnUiThread {
                    onError?.invoke()
                }

            }
        })
    }

    /**
     * Returns one "label value" line per item, or null when ExtractorInstance has no instance; the
     * extractor's version JSON must contain a "data" key.
     */
    fun getPlatformData():String?{
        ExtractorInstance.getInstance()?.let {
            val extractVersion = it.extractVersion()
            val jsonObject = JSONObject(extractVersion!!)
            val version = jsonObject.get("data") ?: ""


            val pm = MainActivity.mContext.packageManager
            val pInfo = pm.getPackageInfo(MainActivity.mContext.packageName, 0)


            // For example, versionName "2.1" with long version code 45 gives "2.1(45)".
            val appVersion =
                pInfo.versionName + "(" + PackageInfoCompat.getLongVersionCode(pInfo) + ")"
            val deviseData = Build.MANUFACTURER + " " + android.os.Build.MODEL + " (" + Build.VERSION.RELEASE + ")"
            val osVersion = Build.VERSION.RELEASE
            // Country and system language come from Resources.getSystem(), the device locale,
            // while appLanguage comes from the activity's resources, so the two can differ.
            val country = Resources.getSystem().configuration.locale.country
            val systemLang = Resources.getSystem().configuration.locale.displayLanguage
            val appLanguage = MainActivity.mContext.resources.configuration.locale.language

            // "none" when there is no video fragment or it has no last played URL.
            val playing = HearoUtils.getVideoFragment()?.lastPlayedUrl ?: "none"
            val builder = StringBuilder()

            builder.append("Hearo User ${  UserPrefs.getMyUserName() }").append("\n")
            builder.append("Hearo Version ${  appVersion }").append("\n")
            builder.append("Extractors ${  version }").append("\n")
            builder.append("Playing ${  playing }").append("\n")
            builder.append("Platform ${  deviseData }").append("\n")
            builder.append("OS ${  osVersion }").append("\n")
            builder.append("Country ${  country }").append("\n")
            builder.append("System Language ${  systemLang }").append("\n")
            builder.append("App Language ${  appLanguage }").append("\n")

            return  builder.toString()


        }
        return null
    }



}
