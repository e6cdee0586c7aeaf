/*
 * Lets the user hand the party's link or short id to others. LinkButton sends a fixed address
 * prefix plus Application.party.short_id to the system share chooser. InviteView shows an
 * InviteViewModel's url, which it copies, shares or swaps for the link dialog by setting
 * Application.navigation.showing_link_view. LinkView shows a LinkViewModel's short_id.
 */
package tv.dorromex.views.misc

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.state.InviteViewModel
import tv.dorromex.state.LinkViewModel

// Round button that shares the current party link through the system chooser
@Composable
fun LinkButton() {
    // LocalContext can only be read during composition, so the context is captured here for use
    // inside the click handler.
    val context: Context = LocalContext.current
    // Clip comes before background, so the fill is drawn only inside the 44dp circle. Wrapping the
    // intent in createChooser with a null title opens the picker on every tap rather than a
    // remembered default app.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(panelLighter)
            .clickable(onClick = {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, "https://share.example/" + Application.party.short_id)
                context.startActivity(Intent.createChooser(intent, null))
            }),
        contentAlignment = Alignment.TopStart
    ) {
        // The align(Center) on the image takes precedence over the Box's TopStart
        // contentAlignment, and the plus drawable is drawn at 90% scale.
        Image(
            R.drawable.plus,
            modifier = Modifier
                .align(Alignment.Center)
                .scale(0.9f)
        )
    }
}

// The invite dialog (NavigationViewModel.showing_invite_view): the party's link, copied or shared
@Composable
fun InviteView(invite: InviteViewModel, dismiss: () -> Unit) {
    val context: Context = LocalContext.current
    // If ClipboardManager is unavailable, the safe call skips the copy, but invite.copied_link()
    // still runs. Share calls invite.share_link() before the chooser opens. Link only sets
    // navigation state and never calls dismiss. Close, a tap outside and back all call dismiss.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(onClick = {
                context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("link", invite.url))
                invite.copied_link()
            }) { Text("Copy") }
            TextButton(onClick = {
                invite.share_link()
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, invite.url)
                context.startActivity(Intent.createChooser(intent, null))
            }) { Text("Share") }
            TextButton(onClick = { Application.navigation.showing_link_view = invite }) { Text("Link") }
        },
        dismissButton = { TextButton(onClick = dismiss) { Text("Close") } },
        title = { Text("Invite Friends") },
        text = { Text(invite.url) }
    )
}

// The link dialog (NavigationViewModel.showing_link_view): the party's short id, to type into Join
@Composable
fun LinkView(dismiss: () -> Unit) {
    // remember keeps one LinkViewModel while this dialog stays composed, so recomposition reuses
    // it.
    val link = remember { LinkViewModel() }
    // This dialog only displays the id, and its single button just dismisses.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = { TextButton(onClick = dismiss) { Text("Close") } },
        title = { Text("Party Link") },
        text = { Text(link.short_id) }
    )
}
