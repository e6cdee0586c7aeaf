// Stand-in for RevenueCat's purchases-ui (not served by the registry). There is no store here, so
// there are no purchases to manage; it only lets the user leave.
package com.revenuecat.purchases.ui.revenuecatui.customercenter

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
fun CustomerCenter(modifier: Modifier = Modifier, onDismiss: () -> Unit) {
    Column(
        modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("No purchases", Modifier.padding(vertical = 12.dp))
        TextButton(onClick = onDismiss) { Text("Close") }
    }
}
