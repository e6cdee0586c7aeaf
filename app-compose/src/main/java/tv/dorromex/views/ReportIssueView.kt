/*
 * Shows a feedback form with two text fields, held in local Compose state, and a Submit action in
 * the page header. Submit is enabled only when both fields are non-empty. Pressing it closes the
 * page through exit and then passes both texts to the view model's report_issue in a coroutine.
 */
package tv.dorromex.views

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import tv.dorromex.state.ReportIssueViewModel
import tv.dorromex.views.misc.PageColumn
import tv.dorromex.views.misc.TextField
import tv.dorromex.views.misc.accent
import tv.dorromex.views.misc.disabled
import tv.dorromex.views.misc.secondary

@Composable
fun ReportIssueView(state: ReportIssueViewModel, exit: () -> Unit) {
    // Both texts live only in this composition, so remember keeps them across recompositions but
    // they start empty whenever the view enters composition again.
    var title by remember { mutableStateOf("") }
    var comment by remember { mutableStateOf("") }

    PageColumn(
        title = "Share App Feedback",
        exit = exit,
        actions = {
            val enabled = title.isNotEmpty() && comment.isNotEmpty()
            TextButton(
                onClick = {
                    // Leave the page right away; the report is sent in the background.
                    exit()
                    MainScope().launch {
                        // MainScope is not tied to this composable, so this call keeps running
                        // after exit has removed the page.
                        state.report_issue(title, comment)
                    }
                },
                enabled = enabled
            ) {
                Text(
                    "Submit",
                    color = if (title.isEmpty() || comment.isEmpty()) disabled else accent
                )
            }
        }
    ) {
        // A single-line field whose text becomes title, the first of the two values that must be
        // filled before Submit works.
        TextField(
            title,
            onValueChange = { title = it },
            placeholder = "Email",
            modifier = Modifier.padding(vertical = 16.dp),
            textStyle = MaterialTheme.typography.headlineSmall,
            singleLine = true,
            enabled = true
        )
        // A multi-line field whose text is the comment value that report_issue receives alongside
        // the title.
        TextField(
            comment,
            onValueChange = { comment = it },
            placeholder = "Please be as detailed as possible in your comments so we can resolve your issue.\n\nIf you are having an issue with a video service please include what video service you were using and what video you were trying to watch.",
            modifier = Modifier.padding(vertical = 16.dp),
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = secondary)
        )
    }
}
