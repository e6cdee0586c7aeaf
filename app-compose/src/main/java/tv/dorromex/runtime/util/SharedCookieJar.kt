package tv.dorromex.runtime.util

import android.webkit.CookieManager
import java.net.CookieHandler
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Shares cookies between WebViews (CookieManager) and OkHttpClient
 * @property skipSendingCookies Skips loading cookies from WebView when the request already carries a 'Cookie' header
 */
class SharedCookieJar(var skipSendingCookies: Boolean) : CookieJar {

    companion object {
        val webkitCookieManager: CookieManager = CookieManager.getInstance()
        val javaCookieManager = SharedCookieManager()

        /**
         * Runs once, on first use of the companion, and replaces the process-wide CookieHandler.
         */
        init {
            // Default to 'SharedCookieManager' or else custom 'Cookie' headers get overridden
            CookieHandler.setDefault(javaCookieManager)
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies = mutableListOf<Cookie>()

        // When set, no cookies are added, so a 'Cookie' header already on the request stays as it
        // is.
        if (skipSendingCookies) {
            // Android Log rather than the KLogger instances
            android.util.Log.d("EXTRACTORS", "Skipping loading cookies for request 'Cookie' header present")
            return cookies
        }

        val webViewCookies = webkitCookieManager.getCookie(url.toString())
        if (webViewCookies != null) {
            for (item in webViewCookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()) {
                // Skips any WebView cookie segment that fails to parse.
                Cookie.parse(url, item)?.let { cookies.add(it) }
            }
        }
        return cookies
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            // Stored in the WebView store, so WebViews see cookies from OkHttp responses.
            webkitCookieManager.setCookie(url.toString(), cookie.toString())
        }
    }
}
