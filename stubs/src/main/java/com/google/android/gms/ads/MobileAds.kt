// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served by
// the registry): a plain stand-in with no ad network. Initialisation completes at once and every
// ad load fails with "no fill", so nothing is ever shown.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete(status: Any)
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete(Unit)
    }

    fun interface OnAdInspectorClosedListener {
        fun onAdInspectorClosed(error: AdInspectorError?)
    }

    /** There is no ad network to inspect: the inspector closes at once with an error. */
    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        listener.onAdInspectorClosed(AdInspectorError(0, "The ad inspector is not available"))
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdError(val code: Int, val message: String, val domain: String = "com.google.android.gms.ads")

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdInspectorError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}
