package tv.dorromex.views.misc

import android.content.Context
import android.webkit.WebView

/** The WebView that WebView() puts in its AndroidView. */
class WebViewFixed(context: Context) : WebView(context)
