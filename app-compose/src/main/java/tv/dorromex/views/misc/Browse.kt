/*
 * Shows a web page inside Compose by wrapping an Android WebView in AndroidView, configured from a
 * WebData value. The factory builds the view, applies its settings, sends console output to
 * data.output and URL changes to data.navigated, then loads data.url. A remembered complete flag
 * is set once navigated() returns true, and after that no more URLs are checked. On release the
 * page is blanked at once and the view is destroyed ten seconds later.
 */
package tv.dorromex.views.misc

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

@SuppressLint("JavascriptInterface", "NewApi", "UnsafeOptInUsageError")
@Composable
fun WebView(
    data: WebData,
    modifier: Modifier = Modifier
) {
    // Remembered across recompositions and captured by verify() below; once true it stays true for
    // the life of this composable.
    var complete by remember { mutableStateOf(false) }
    AndroidView(
        factory = remember(data) { { context: Context ->
            WebViewFixed(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(Background.toArgb())

                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Together with useWideViewPort, the page is laid out at its wide viewport and
                // zoomed out to fit the screen width.
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                settings.setSupportZoom(true)
                settings.setBuiltInZoomControls(false)
                settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                // Content is always fetched from the network rather than served from the cache.
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                settings.allowContentAccess
                settings.domStorageEnabled = true
                settings.setMediaPlaybackRequiresUserGesture(true)
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
                isScrollbarFadingEnabled = true
                data.userAgent?.let { ua ->
                    settings.userAgentString = ua
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                        // Round-tripping the text through UTF-8 bytes replaces malformed character
                        // sequences before data.output gets it; returning true marks the message
                        // as handled.
                        data.output(this@apply, consoleMessage.message()!!.encodeToByteArray().decodeToString())
                        return true
                    }
                }
                webViewClient = object : WebViewClient() {
                    // Once navigated() reports completion, later URLs are no longer checked
                    fun verify(url: String) = if (complete) true else {
                        // Both shouldOverrideUrlLoading and doUpdateVisitedHistory call verify(),
                        // so until it returns true navigated() can see the same URL more than
                        // once.
                        complete = data.navigated(this@apply, url)
                        complete
                    }

                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        val url = request.url.toString()
                        verify(url)
                        // The result of verify() is ignored; returning the default lets the
                        // WebView load the URL itself.
                        return super.shouldOverrideUrlLoading(view, request)
                    }

                    override fun onPageCommitVisible(view: WebView?, url: String?) {
                        if (data.atDocumentEndScript != null) {
                            // Runs on each page commit, so the script is injected again on every
                            // navigation; its JSON-encoded result is logged at error level.
                            evaluateJavascript(data.atDocumentEndScript) { Log.e("webpage", it) }
                        }
                        super.onPageCommitVisible(view, url)
                    }
                    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                        url?.let { verify(it) }
                        super.doUpdateVisitedHistory(view, url, isReload)
                    }
                }
                // Throws if data.url is null.
                loadUrl(data.url!!)
            }
        } },
        modifier = modifier,
        onRelease = remember { { view: WebViewFixed ->
            // Blank the page right away, destroy the view after a grace period
            view.loadUrl("about:blank")
            // MainScope is not tied to the composition, so destroy() still runs after this
            // composable has left.
            MainScope().launch {
                delay(10.seconds)
                view.destroy()
            }
        } }
    )
}
