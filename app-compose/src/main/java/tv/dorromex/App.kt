package tv.dorromex

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.compose.AppTheme
import tv.dorromex.views.ApplicationView
import tv.dorromex.views.misc.ErrorView
import tv.dorromex.views.misc.background

/** The root that MainActivity sets as its content: the app's screens, with errors and permission dialogs over them. */
@Composable
fun app() {
    AppTheme {
        Box(Modifier.fillMaxSize().background(background)) {
            ApplicationView()
            ErrorView(Modifier.align(Alignment.BottomCenter))
        }
    }
}
