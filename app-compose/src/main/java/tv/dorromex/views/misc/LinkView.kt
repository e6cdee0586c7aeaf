package tv.dorromex.views.misc

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import tv.dorromex.Application
import tv.dorromex.R

// Round button that shares the current party link through the system chooser
@Composable
fun LinkButton() {
    // LocalContext can only be read during composition, so the context is captured here for use
    // inside the click handler.
    val context: Context = LocalContext.current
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
        Image(
            R.drawable.plus,
            modifier = Modifier
                .align(Alignment.Center)
                .scale(0.9f)
        )
    }
}
