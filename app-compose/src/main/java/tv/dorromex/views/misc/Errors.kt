/*
 * Draws the app's error and permission UI. ErrorView stacks red rounded snackbars for a remembered
 * local error, the graph's current alert and the voice error, in that order, and can show several
 * at once. PermissionsView shows a dialog for each denied-permission flag on
 * Application.navigation; every way of leaving a dialog sets its flag back to false, and that
 * false value is what closes it. RequiredActionsView shows a dialog that closes only through one
 * of its actions. The top-level lambdas hold reusable titles, messages and buttons for the denied
 * dialogs, and the buttons clear the same flags.
 */
package tv.dorromex.views.misc

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.dorromex.Application
import tv.dorromex.runtime.util.improvedErrorMessage
import tv.dorromex.state.Action
import tv.dorromex.state.RequiredActions

/**
 * An empty composable for slots that need content but should draw nothing.
 */
val placeholderContent = @Composable {}

/**
 * Typed with a RowScope receiver so it can be passed straight to TextButton's content parameter.
 */
val settingsButtonText: @Composable RowScope.() -> Unit = {
    Text("Settings")
}
/**
 * Opens the permissions screen through the activity, then clears the microphone flag so a dialog
 * driven by that flag closes.
 */
val microphoneSettingsButton = @Composable {
    TextButton(
        onClick = {
            Application.activity.showPermissions()
            Application.navigation.showing_microphone_denied_dialog = false
        },
        content = settingsButtonText
    )
}

val closeButtonText: @Composable RowScope.() -> Unit = {
    Text("Close")
}

/**
 * Only clears the microphone flag and does not navigate anywhere.
 */
val microphoneCloseButton = @Composable {
    TextButton(
        onClick = {
            Application.navigation.showing_microphone_denied_dialog = false
        },
        content = closeButtonText
    )
}

val noMicrophoneAccessTitle = @Composable { Text("No Microphone Access") }

val microphoneAccessMessage = @Composable {
    Text("We need access to your microphone to enable voice chat, go to Privacy settings and enable microphone access for Vidora")
}

val cameraSettingsButtonText: @Composable RowScope.() -> Unit = {
    Text("Settings")
}
/**
 * Camera counterpart of the microphone settings button; it clears showing_camera_denied_dialog
 * instead.
 */
val cameraSettingsButton = @Composable {
    TextButton(
        onClick = {
            Application.activity.showPermissions()
            Application.navigation.showing_camera_denied_dialog = false
        },
        content = cameraSettingsButtonText
    )
}

val cameraCloseButtonText: @Composable RowScope.() -> Unit = {
    Text("Close")
}

/**
 * Only clears the camera flag.
 */
val cameraCloseButton = @Composable {
    TextButton(
        onClick = {
            Application.navigation.showing_camera_denied_dialog = false
        },
        content = cameraCloseButtonText
    )
}

val noCameraAccessTitle = @Composable { Text("No Camera Access") }

val cameraAccessMessage = @Composable {
    Text("We need access to your camera to enable video chat, go to Privacy settings and enable camera access for Vidora")
}

/**
 * Padding comes before clip, so the 20dp side margin lies outside the red shape.
 * RoundedCornerShape(40) is a percentage of the shorter side, so a one-line snackbar about 36dp
 * tall gets corners of about 14.4dp and looks almost like a pill.
 */
@Composable
fun SnackbarError(text: String) {
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(40))
            .background(red),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This padding sits inside the red background and gives the text 30dp of side space and
        // 8dp of vertical space.
        Row(
            modifier = Modifier
                .padding(horizontal = 30.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = text,
                fontSize = 14.sp
            )
        }
    }
}

@Composable
fun ErrorView(modifier: Modifier) {
    // A delegated state property cannot be smart-cast, which is why the read below needs `!!`
    // right after the null check.
    var error by remember { mutableStateOf<Throwable?>(null) }

    PermissionsView();

    // The caller's modifier is applied first. animateContentSize animates the height as snackbars
    // appear and disappear, and safeDrawingPadding keeps them clear of system bars and cutouts.
    Column(
        modifier = Modifier
            .then(modifier)
            .fillMaxWidth()
            .animateContentSize()
            .safeDrawingPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (error != null) {
            SnackbarError(error!!.improvedErrorMessage())
        }

        // Read into a local so the null check and the message read use the same value, which also
        // lets Kotlin smart-cast it.
        val alert = Application.graph.alert.alert

        if (alert != null) {
            SnackbarError(alert.message);
        }

        // Falls back to "Unknown Error (…)" with the error's string form when localizedMessage is
        // null.
        if (Application.voice.error != null) {
            SnackbarError(
                Application.voice.error?.localizedMessage
                    ?: ("Unknown Error (" + Application.voice.error + ")")
            );
        }
    }
}

/**
 * onDismissRequest does nothing, so tapping outside or pressing back leaves the dialog open. Only
 * the action buttons close it, and each one passes its own action to dismiss. If error.actions is
 * empty, no buttons are drawn.
 */
@Composable
fun RequiredActionsView(
    error: RequiredActions,
    dismiss: (Action) -> Unit
) {
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            for (action in error.actions) {
                TextButton(
                    onClick = { dismiss(action) }
                ) {
                    Text(action.title)
                }
            }
        },
        dismissButton = {},
        title = {
            Text(error.title)
        },
        text = {
            Text(error.message)
        }
    )
}

/**
 * Each dialog stays up while its flag is true. If both flags are true, two dialogs are composed,
 * with the camera dialog after the microphone dialog.
 */
@Composable
fun PermissionsView() {
    if (Application.navigation.showing_microphone_denied_dialog) {
        AlertDialog(
            onDismissRequest = {
                Application.navigation.showing_microphone_denied_dialog = false;
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        Application.openSettings();
                        Application.navigation.showing_microphone_denied_dialog = false;
                    }
                ) {
                    Text("Open Settings")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        Application.navigation.showing_microphone_denied_dialog = false;
                    }
                ) {
                    Text("Not now")
                }
            },
            title = {
                Text("Permission needed")
            },
            text = {
                Text("We need access to your microphone to use our ChatGPT backed audio mode")
            }
        )
    }

    if (Application.navigation.showing_camera_denied_dialog) {
        AlertDialog(
            onDismissRequest = {
                Application.navigation.showing_camera_denied_dialog = false;
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        Application.openSettings();
                        Application.navigation.showing_camera_denied_dialog = false;
                    }
                ) {
                    Text("Open Settings")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        Application.navigation.showing_camera_denied_dialog = false;
                    }
                ) {
                    Text("Not now")
                }
            },
            title = {
                Text("Permission needed")
            },
            text = {
                Text("We need access to your camera to use our ChatGPT backed camera mode")
            }
        )
    }
}
