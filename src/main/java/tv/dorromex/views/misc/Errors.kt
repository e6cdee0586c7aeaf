package tv.dorromex.views.misc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import tv.dorromex.Application

/**
 * Draws nothing, for slots that need a lambda but have no content.
 */
val placeholderContent = @Composable {}

val settingsButtonText: @Composable RowScope.() -> Unit = {
    Text("Settings")
}
/**
 * Sends the user to the permission screen, then clears the flag so the microphone denied dialog
 * closes.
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
 * Only clears the flag. No permission screen is opened, so access stays denied.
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
 * Same order as the microphone button: open the permission screen, then close the camera denied
 * dialog.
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
