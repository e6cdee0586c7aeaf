/*
 * Picks one top-level screen from shared Application state, checking in order: update required,
 * runtime start error, load error, still loading, and finally the main content. Every branch
 * before the main content returns early, so only one of them is drawn per composition. Retry
 * buttons re-run initialize on the runtime or the application, and the main content stacks
 * dismissible overlays in a Box. Each overlay is closed by setting its navigation field back to
 * null.
 */
package tv.dorromex.views

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import com.example.compose.body
import com.example.compose.label
import tv.dorromex.Application
import tv.dorromex.views.misc.Button
import tv.dorromex.views.misc.InviteView
import tv.dorromex.views.misc.LinkView
import tv.dorromex.views.misc.PanelView
import tv.dorromex.views.misc.RequiredActionsView
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.UpdateRequiredView

@Composable
fun ApplicationView() {
    // rememberNavController keeps one controller across recompositions, and it is stored in
    // Application.state on every pass so code outside this composable can navigate.
    val controller = rememberNavController()
    Application.state.navigation = controller

    val navigation = Application.graph.navigation
    val application = Application.application

    // The update gate is checked first, so it wins even when the runtime also failed.
    if (navigation.showing_is_update_required) {
        UpdateRequiredView()
        return
    }

    val runtime_error = Application.runtime.error
    if (runtime_error != null) {
        Column {
            Spacer()
            Column {
                Text("Unable to start runtime", Modifier.fillMaxWidth(), style = TextStyle.label, textAlign = TextAlign.Center)
                // When localizedMessage is null, the text falls back to the error's own string
                // form inside the fallback sentence.
                val text = runtime_error.localizedMessage ?: "Unknown Error Occurred ($runtime_error)"
                Text(text, Modifier.fillMaxWidth(), style = TextStyle.body, textAlign = TextAlign.Center)
            }
            Row {
                Spacer()
                Button("Try Again", action = { Application.runtime.initialize() }); Spacer()
            }
            Spacer()
        }
        return
    }

    if (Application.application.initialized_error != null) {
        Column {
            Spacer()
            Column {
                Text("Unable to load", Modifier.fillMaxWidth(), style = TextStyle.label, textAlign = TextAlign.Center)
                Text(application.initialized_error!!.message, Modifier.fillMaxWidth(), style = TextStyle.body, textAlign = TextAlign.Center)
            }
            Row {
                Spacer()
                // These buttons appear only while the matching setting is on. Each one turns the
                // setting off and then re-runs initialize, so the next load tries again without
                // that source.
                if (Application.settings.local_api) {
                    Button("Disable Local Services", action = {
                        Application.settings.local_api = false
                        Application.application.initialize()
                    })
                }
                if (Application.settings.local_extractors) {
                    Button("Disable Local Extractors", action = {
                        Application.settings.local_extractors = false
                        Application.application.initialize()
                    })
                }
                Button("Try Again", action = { Application.application.initialize() }); Spacer()
            }
            Spacer()
        }
        return
    }

    // While loading, only a 56dp panel holding App's text is shown, kept clear of system bars by
    // safeDrawingPadding.
    if (!Application.application.initialized) {
        Column(Modifier.safeDrawingPadding()) {
            PanelView(Modifier.padding(10.dp).height(56.dp), Alignment.CenterStart) { App() }
        }
        return
    }

    Box {
        navigation.showing_settings_view
        // Screens.default(navigation) gives the target state. AnimatedContent animates whenever
        // that state changes, and the chosen state draws itself with this animation scope and
        // navigation.
        AnimatedContent(Screens.default(navigation)) { state ->
            state.content(this, navigation)
        }

        // Overlays are composed after the content inside the Box, so they sit above it, and later
        // overlays sit above earlier ones.
        if (navigation.showing_required_action != null) {
            // Dismissing passes the dismissed item's url to navigation.extract before clearing the
            // field that keeps this overlay on screen.
            RequiredActionsView(navigation.showing_required_action!!, dismiss = {
                navigation.extract(it.url)
                navigation.showing_required_action = null
            })
        }
        navigation.showing_invite_view?.let { InviteView(it, dismiss = { navigation.showing_invite_view = null }) }
        if (navigation.showing_link_view != null) {
            LinkView(dismiss = { navigation.showing_link_view = null })
        }
    }
}

/** The loading panel's text. */
@Composable
fun BoxScope.App() = ComposableSingletonsApplicationViewKt.lambda_11(this)
