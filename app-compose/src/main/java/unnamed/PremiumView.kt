/*
 * Shows a RevenueCat paywall and two settings and ad entry points that open it, with a
 * `showing_subscription_dialog` flag driving its visibility and analytics events recording each
 * step. The entry points set the flag to true only for users whose entitlements do not mark them
 * premium. The paywall's dismiss request and its purchase and restore completion callbacks set the
 * flag back to false. Cancel and error callbacks leave the flag alone, so the paywall stays open
 * for another try.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.ui.revenuecatui.Paywall
import com.revenuecat.purchases.ui.revenuecatui.PaywallListener
import com.revenuecat.purchases.ui.revenuecatui.PaywallOptions
import com.revenuecat.purchases.ui.revenuecatui.utils.Resumable
import tv.dorromex.Application
import tv.dorromex.runtime.util.Tracking
import tv.dorromex.views.SettingsRow
import tv.dorromex.views.misc.backgroundLight
import tv.dorromex.views.misc.gold
import tv.dorromex.views.misc.white

/**
 * Builds the paywall with no built-in dismiss button, so closing it depends on `dismissRequest` or
 * a completed purchase or restore.
 */
@Composable
fun PremiumView() {
    Paywall(
        options = PaywallOptions.Builder(dismissRequest = {
            Application.navigation.showing_subscription_dialog = false
            Tracking.event("premium_purchase_dismiss")
        })
            .setShouldDisplayDismissButton(false).setListener(object : PaywallListener {
                // This override and the next two only call the listener's default methods, so the
                // purchase and restore proceed unchanged.
                override fun onPurchasePackageInitiated(
                    rcPackage: Package,
                    startPurchase: Resumable
                ) {
                    super.onPurchasePackageInitiated(rcPackage, startPurchase)
                }

                override fun onPurchaseStarted(rcPackage: Package) {
                    super.onPurchaseStarted(rcPackage)
                }

                override fun onRestoreStarted() {
                    super.onRestoreStarted()
                }

                // Only tracks the cancellation; the dialog flag stays true, so the paywall remains
                // visible.
                override fun onPurchaseCancelled() {
                    Tracking.event("premium_purchase_cancel")
                }

                // Logs the error to standard output and sends its code name as the event
                // parameter, e.g. a cancelled-by-store error reports that enum constant's name.
                override fun onPurchaseError(error: PurchasesError) {
                    println(error)
                    Tracking.event("premium_purchase_error", error.code.name)
                }

                // A successful purchase closes the dialog the same way a dismiss does, then
                // records completion.
                override fun onPurchaseCompleted(
                    customerInfo: CustomerInfo,
                    storeTransaction: StoreTransaction
                ) {
                    Application.navigation.showing_subscription_dialog = false
                    Tracking.event("premium_purchase_complete")
                }

                // Keeps the paywall open after a failed restore, after the default handling and
                // tracking of the error code.
                override fun onRestoreError(error: PurchasesError) {
                    super.onRestoreError(error)
                    Tracking.event("premium_purchase_restore_error", error.code.name)
                }

                override fun onRestoreCompleted(customerInfo: CustomerInfo) {
                    Application.navigation.showing_subscription_dialog = false
                    Tracking.event("premium_purchase_restore")
                }
            }).build(),
    )
}

/**
 * Premium users get a row whose action does nothing; everyone else, including users whose
 * entitlements are still null, gets a row that opens the paywall.
 */
@Composable
fun PremiumSubscriptionSettingItem() {
    val entitlements = Application.party.entitlements
    if (entitlements?.premium_user == true) {
        SettingsRow(
            image = Icons.Rounded.Star,
            color = gold,
            action = { },
        ) { Text("Premium: active") }
    } else {
        // Sets the flag before tracking, tagging the event with "settings" as its source.
        SettingsRow(
            image = Icons.Rounded.Star,
            color = gold,
            action = {
                Application
                    .`graph`
                    .`navigation`
                    .`showing_subscription_dialog` = true; Tracking.event(
                "premium_purchase_show",
                "settings"
            )
            },
        ) { Text("Premium") }
    }
}

/**
 * Unlike the settings row, a null entitlements value hides this card, so it only appears once
 * entitlements are loaded.
 */
@Composable
fun PremiumSubscriptionAdView() {
    val entitlements = Application.party.entitlements
    val premiumUser = entitlements?.premium_user
    // Only shown when the entitlements are known and the user is not premium
    if (premiumUser == null || premiumUser) {
        return
    }
    // The whole card is clickable, so a tap anywhere on it opens the paywall.
    Card (
        modifier = Modifier
            .padding(horizontal = 10.dp)
            .padding(top = 16.dp, bottom = 0.dp)
            .fillMaxWidth()
            .clickable {
                Application.`graph`.`navigation`.`showing_subscription_dialog` = true
                // Tags the event with "ad" so it can be told apart from opens from the settings
                // row.
                Tracking.event("premium_purchase_show", "ad")
            },
        colors = CardDefaults.cardColors(
            containerColor = backgroundLight,
            contentColor = white
        ),
    ) { Text("Go Premium", Modifier.padding(16.dp)) }
}
