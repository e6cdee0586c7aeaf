/*
 * A java.net CookieManager that keeps no cookies of its own and reads and writes the WebView
 * cookie store instead. get turns the WebView cookies for a URI into a single Cookie request
 * header, and put copies every Set-Cookie response header back into WebView. Any Java networking
 * that uses this as its CookieHandler therefore shares cookies with WebViews and with
 * SharedCookieJar.
 */
package tv.dorromex.runtime.util

import java.net.CookieManager
import java.net.URI

class SharedCookieManager : CookieManager() {
    override fun get(uri: URI, requestHeaders: Map<String, List<String>>): Map<String, List<String>> {
        // If the request already has a Cookie header, matched in any case, nothing is returned, so
        // that header is not replaced.
        for (key in requestHeaders.keys) {
            if (key.equals("cookie", ignoreCase = true)) {
                return emptyMap()
            }
        }

        val cookies = SharedCookieJar.webkitCookieManager.getCookie(uri.toString()) ?: return emptyMap()
        var realCookies = ""
        for (cookie in cookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }) {
            // For example, "a=1; b=; c=x=y" gives only "a=1;": "b=" loses its empty value and has
            // one part, and "c=x=y" has two '=' signs.
            val parts = cookie.trim { it <= ' ' }.split("=".toRegex())
                .dropLastWhile { it.isEmpty() }
            // Only keep well-formed name=value pairs with a non-empty value
            if (parts.size == 2 && parts[1].isNotEmpty() && cookie.count { it == '=' } == 1) {
                realCookies += "${parts[0]}=${parts[1]};"
            }
        }
        return if (realCookies.isNotEmpty()) {
            mapOf("Cookie" to listOf(realCookies))
        } else emptyMap()
    }

    override fun put(uri: URI, responseHeaders: Map<String, List<String>>) {
        val cookieManager = android.webkit.CookieManager.getInstance()

        for ((key, value) in responseHeaders) {
            if (key.equals("set-cookie", ignoreCase = true)) {
                for (headerValue in value) {
                    cookieManager.setCookie(uri.toString(), headerValue)
                }
            }
        }
    }
}
