/*
 * Robolectric tests of SharedCookieJar against the WebView CookieManager. A cookie saved through
 * the OkHttp jar is read back for the same URL. A WebView cookie that OkHttp cannot parse is
 * skipped without losing the others. The jar's java.net handler fills in the Cookie header only
 * when the caller has not set one.
 */
package tv.dorromex.runtime.util

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

/** Cookies from fetch responses reach the WebView store and come back on the next request. */
@RunWith(RobolectricTestRunner::class)
class SharedCookieJarTest {
    private val url = "https://service.example/login".toHttpUrl()

    @Test
    fun cookiesRoundTripThroughTheWebViewStore() {
        val jar = SharedCookieJar(false)
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=abc")!!))
        assertEquals(listOf("session"), jar.loadForRequest(url).map { it.name })
        assertEquals("abc", jar.loadForRequest(url).single().value)
        // A jar built with true reads back no cookie for the same URL, even though the jar built
        // with false has just returned one.
        assertTrue(SharedCookieJar(true).loadForRequest(url).isEmpty())
    }

    @Test
    fun aWebViewCookieOkHttpCannotReadLeavesTheOthers() {
        val site = "https://cookies.example/".toHttpUrl()
        // "flag" has no name=value pair, so Cookie.parse cannot read it. The test expects
        // loadForRequest to drop it and still return "session".
        CookieManager.getInstance().setCookie(site.toString(), "flag")
        SharedCookieJar(false).saveFromResponse(site, listOf(Cookie.parse(site, "session=abc")!!))
        assertEquals(listOf("session"), SharedCookieJar(false).loadForRequest(site).map { it.name })
    }

    @Test
    fun javaCookieHandlerKeepsACallersCookieHeader() {
        SharedCookieJar(false).saveFromResponse(url, listOf(Cookie.parse(url, "session=abc")!!))
        val uri = URI(url.toString())
        // The handler gives the stored cookies as a single header value, formatted "name=value;"
        // with the trailing semicolon.
        assertEquals(listOf("session=abc;"), SharedCookieJar.javaCookieManager.get(uri, emptyMap())["Cookie"])
        // The caller's header is named "cookie" in lower case, and get still returns an empty map,
        // so the header check ignores case.
        assertTrue(SharedCookieJar.javaCookieManager.get(uri, mapOf("cookie" to listOf("x=1"))).isEmpty())
    }
}
