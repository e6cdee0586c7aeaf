/*
 * Shows app update prompts with Compose: a snackbar that appears only while the navigation state
 * flags an update as suggested, and a dialog that cannot be dismissed, whose button sends the user
 * to the store listing through OpenPlayStore.
 */
package tv.dorromex.views.misc

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import tv.dorromex.Application

/**
 * Builds a view intent for the store listing and pins it to the Play Store package, so no browser
 * or other app handles it; it launches through the shared activity held by Application.
 */
fun OpenPlayStore(){
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"))
    intent.setPackage("com.android.vending")
    Application.activity.startActivity(intent)
}

@Composable
fun UpdateSuggestedView(modifier: Modifier = Modifier){
    // Returning early composes nothing, so the snackbar exists only while the flag is true.
    if(!Application.navigation.showing_is_update_suggested) return
    Snackbar(
        modifier = modifier,
        containerColor = accent,
    ) {
        Text(
            text = "A new version of Tunely is available!",
            fontSize = 12.sp, fontFamily = Kanit,
            fontWeight = FontWeight.Medium,
            color = panel
        )
    }
}

@Composable
fun UpdateRequiredView() {
    // Dismiss requests do nothing, so the dialog stays for as long as it is composed.
    AlertDialog(
        onDismissRequest = {},
        title = {
            Text(
                "Update Required",
                fontSize = 16.sp, fontFamily = Kanit,
                fontWeight = FontWeight.SemiBold,
                color = highContrast
            )
        },
        text = {
            Text(
                "Please update @Tunely to avoid unwanted errors",
                fontSize = 12.sp, fontFamily = Kanit,
                fontWeight = FontWeight.Normal,
                color = highContrast
            )
        },
        confirmButton = {
            Button(
                onClick = { OpenPlayStore() },
                colors = ButtonDefaults.buttonColors(
                    contentColor = highContrast,
                    containerColor = accent
                )
            ) {
               Text(
                "Update Now",
                fontSize = 12.sp, fontFamily = Kanit,
                fontWeight = FontWeight.SemiBold
               )
            }
        }
    )
}
