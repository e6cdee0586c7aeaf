// Stand-in for RevenueCat's purchases-ui (not served by the registry). There is no store here:
// the paywall offers nothing to buy and answers unpaid; it only lets the user leave.
package com.revenuecat.purchases.ui.revenuecatui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun Paywall(options: PaywallOptions) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Premium")
        Text("Purchases are not available.", Modifier.padding(vertical = 12.dp))
        TextButton(onClick = options.dismissRequest) { Text("Close") }
    }
}
