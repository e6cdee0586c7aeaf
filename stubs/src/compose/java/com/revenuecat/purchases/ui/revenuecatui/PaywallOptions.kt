// Stand-in for RevenueCat's purchases-ui (not served by the registry): called members only.
package com.revenuecat.purchases.ui.revenuecatui

/** How Paywall() shows: its dismiss request, whether it draws a close button, its listener. */
class PaywallOptions private constructor(
    val dismissRequest: () -> Unit,
    val shouldDisplayDismissButton: Boolean,
    val listener: PaywallListener?,
) {
    class Builder(private val dismissRequest: () -> Unit) {
        private var shouldDisplayDismissButton = true
        private var listener: PaywallListener? = null

        fun setShouldDisplayDismissButton(shouldDisplayDismissButton: Boolean) = apply {
            this.shouldDisplayDismissButton = shouldDisplayDismissButton
        }

        fun setListener(listener: PaywallListener?) = apply { this.listener = listener }

        fun build() = PaywallOptions(dismissRequest, shouldDisplayDismissButton, listener)
    }
}
