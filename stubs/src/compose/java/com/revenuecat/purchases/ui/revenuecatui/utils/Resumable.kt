// Stand-in for RevenueCat's purchases-ui (not served by the registry): called members only.
package com.revenuecat.purchases.ui.revenuecatui.utils

/** Lets a listener go on with (or call off) a purchase it was told of. */
fun interface Resumable {
    operator fun invoke(resume: Boolean)
}
