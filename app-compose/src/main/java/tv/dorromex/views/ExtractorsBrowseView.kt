/*
 * Chooses the browse screen from BrowseViewModel state: a required login comes first, then a
 * loading text until an extraction exists, then a full-size WebView built from the extraction's
 * URL, user agent and end-of-document script, with callbacks that report back to the state.
 */
package tv.dorromex.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import tv.dorromex.state.BrowseViewModel
import tv.dorromex.views.misc.WebData
import tv.dorromex.views.misc.WebView

@Composable
fun BrowseView(state: BrowseViewModel) {
    val required_login = state.required_login
    // This check runs before the extraction check, so a required login hides any extraction
    // already loaded.
    if (required_login != null) {
        LoginView(required_login)
        return
    }

    val extraction = state.extraction
    if (extraction == null) {
        Text(text = "Loading...")
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The first callback reports each navigated URL before it reads the finished flag; the
        // second passes its data to state.output.
        val data = WebData(extraction.url, extraction.userAgent, extraction.atDocumentEndScript,
            { _, url ->
                state.navigated(url)
                // Tells the web view whether extraction has finished
                state.finished
            },
            { _, data ->
                state.output(data)
            })
        WebView(data)
    }
}
