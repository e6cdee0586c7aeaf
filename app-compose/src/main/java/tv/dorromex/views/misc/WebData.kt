/*
 * Bundles a web view's URL, user agent, end-of-document script and two callbacks.
 */
package tv.dorromex.views.misc

import android.webkit.WebView

data class WebData(val url: String?, val userAgent: String?, val atDocumentEndScript: String?, val navigated: (webView: WebView, url: String) -> Boolean, val output: (webView: WebView, text: String) -> Unit)
