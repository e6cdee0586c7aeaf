/*
 * Builds the settings screen as a page of card sections, each made of fixed-height rows.
 * SettingsView lays out the sections and either reads and writes Application.settings directly or
 * goes through the SettingsViewModel and a ServicesViewModel it keeps across recompositions. The
 * developer sections appear only while the development flag is set, and SettingsVersionItem turns
 * that flag on: five taps on the version row swap in a password field. The SettingItem overloads
 * and SettingsRow place their content inside Item, and Section groups those rows under an optional
 * caption inside a Card. Dialogs for sign-out, profile deletion and data saver are each driven by
 * a local remembered boolean.
 */
package tv.dorromex.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Downloading
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Recommend
import androidx.compose.material.icons.rounded.SettingsRemote
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.ads.MobileAds
import tv.dorromex.Application
import tv.dorromex.state.Service
import tv.dorromex.state.ServicesViewModel
import tv.dorromex.state.SettingsViewModel
import tv.dorromex.views.misc.AvatarPickerView
import tv.dorromex.views.misc.Button
import tv.dorromex.views.misc.Image
import tv.dorromex.views.misc.PageColumn
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.TextField
import tv.dorromex.views.misc.accent
import tv.dorromex.views.misc.blue
import tv.dorromex.views.misc.gray
import tv.dorromex.views.misc.green
import tv.dorromex.views.misc.magenta
import tv.dorromex.views.misc.purple
import tv.dorromex.views.misc.secondary
import tv.dorromex.views.misc.teal
import tv.dorromex.views.misc.white
import unnamed.PremiumSubscriptionSettingItem

@Composable
fun SettingsView(state: SettingsViewModel, exit: () -> Unit) {
    // Remembered so the services list and its sign-in state survive recomposition instead of a new
    // model being built on every pass.
    val model = remember { ServicesViewModel() }
    PageColumn("Settings", exit) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                AvatarPickerView()
            }

            // These sections show only while the development flag is on; the first switch can turn
            // it off, which hides this whole block including that switch.
            if (Application.settings.development) {
                Section {
                    val development = Application.settings.development
                    // The lambda is remembered so the Switch gets the same instance across
                    // recompositions; it writes the requested value straight into settings.
                    val action = remember { { value: Boolean -> Application.settings.development = value } }
                    SettingItem(name = "Development", checked = development, update = action)
                }
                Section("Extractors") {
                    // extractors uses 0.0, 1.0 and 2.0 for Production, Staging and Development;
                    // each row's switch is on only when the value equals its number, so at most
                    // one of the three is on.
                    val development = Application.settings.extractors == 0.0
                    // Toggling Production flips between 0.0 and 2.0: from 0.0 it moves to 2.0, and
                    // from any other value it goes back to 0.0.
                    val action = remember { { _: Boolean -> Application.settings.extractors = if (Application.settings.extractors == 0.0) 2.0 else 0.0 } }
                    SettingItem(name = "Production", checked = development, update = action)
                    val staging = Application.settings.extractors == 1.0
                    // Staging and Development each select their own value, and toggling the one
                    // already selected returns to 0.0; for example, from 1.0 toggling Development
                    // gives 2.0, and toggling it again gives 0.0.
                    val stagingAction = remember { { _: Boolean -> Application.settings.extractors = if (Application.settings.extractors == 1.0) 0.0 else 1.0 } }
                    SettingItem(name = "Staging", checked = staging, update = stagingAction)
                    val testing = Application.settings.extractors == 2.0
                    val testingAction = remember { { _: Boolean -> Application.settings.extractors = if (Application.settings.extractors == 2.0) 0.0 else 2.0 } }
                    SettingItem(name = "Development", checked = testing, update = testingAction)
                }
                Section("Api") {
                    // Api uses the same 0.0/1.0/2.0 scheme and the same toggling rules as the
                    // extractors section above.
                    val development = Application.settings.api == 0.0
                    val action = remember { { _: Boolean -> Application.settings.api = if (Application.settings.api == 0.0) 2.0 else 0.0 } }
                    SettingItem(name = "Production", checked = development, update = action)
                    val staging = Application.settings.api == 1.0
                    val stagingAction = remember { { _: Boolean -> Application.settings.api = if (Application.settings.api == 1.0) 0.0 else 1.0 } }
                    SettingItem(name = "Staging", checked = staging, update = stagingAction)
                    val testing = Application.settings.api == 2.0
                    val testingAction = remember { { _: Boolean -> Application.settings.api = if (Application.settings.api == 2.0) 0.0 else 2.0 } }
                    SettingItem(name = "Development", checked = testing, update = testingAction)
                }
            }

            Section {
                SettingItemName()
            }

            Section("Account") {
                PremiumSubscriptionSettingItem()
                // Only sets a navigation flag; showing the customer center is up to whatever reads
                // showing_customer_center.
                val action = remember { { Application.graph.navigation.showing_customer_center = true } }
                SettingItem(Icons.Rounded.Person, gray, "Customer Center", action)
            }

            Section("Party") {
                // The Boolean from the Switch is ignored, so this inverts the stored value rather
                // than applying the state the Switch asked for.
                SettingItem(Icons.Rounded.AccountCircle, blue, "Show Avatars", Application.settings.show_avatars, remember { { _: Boolean -> Application.settings.show_avatars = !Application.settings.show_avatars } })
                // These two lambdas are not remembered, so a new instance is passed on each
                // recomposition; the view model's toggle methods decide the new state.
                SettingItem(Icons.Rounded.SettingsRemote, green, "Shared Controls", state.shared_controls, { _: Boolean -> state.toggle_settings_shared_controls() })
                SettingItem(Icons.Rounded.GraphicEq, purple, "Voice Chat", state.voice, { _: Boolean -> state.toggle_settings_voice() })
                DataSaverSettingsItem()
            }

            Section {
                SettingItem(Icons.Rounded.Recommend, magenta, "Share App Feedback") { state.show_report_issue() }
            }

            Section("Services") {
                // Services without a login have nothing to sign in or out of, and
                // ServiceSettingView force-unwraps login, so only services with a login reach it.
                for (service in model.services) {
                    if (service.login != null) {
                        ServiceSettingView(model, service)
                    }
                }
            }

            Section {
                DeleteProfileButter(state)
            }

            Section {
                SettingsVersionItem(state.version)
            }

            if (Application.settings.development) {
                Section {
                    val inspect = remember { { MobileAds.openAdInspector(Application.context) { } } }
                    SettingItem(name = "Ad Inspector", clicked = inspect)
                    SettingItem(name = "Random Avatar") { state.dev_random_avatar() }
                    // Each developer switch inverts its stored flag and ignores the Switch's
                    // value, the same way Show Avatars does.
                    SettingItem("Developer Account", Application.settings.development_account, remember { { _: Boolean -> Application.settings.development_account = !Application.settings.development_account } })
                    SettingItem("Disable Ads", Application.settings.development_disable_ads, remember { { _: Boolean -> Application.settings.development_disable_ads = !Application.settings.development_disable_ads } })
                    SettingItem("Disable Video Ads", Application.settings.development_disable_interstitial_ads, remember { { _: Boolean -> Application.settings.development_disable_interstitial_ads = !Application.settings.development_disable_interstitial_ads } })
                }
            }

            // Leaves room below the last section so it does not end flush with the bottom of the
            // page.
            Spacer(Modifier.size(50.dp))
        }
    }
}

@Composable
fun SettingsVersionItem(version: String) {
    // taps counts presses on the Version label, unlocking swaps the row for the password field,
    // focused holds the last focus state so a real loss of focus can be told apart from never
    // having had it, and password holds the typed text.
    var taps by remember { mutableStateOf(0) }
    var unlocking by remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }
    if (!unlocking) {
        Item {
            // Tapping the version five times reveals the developer password field
            Text("Version", Modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                // On the fifth tap the counter goes back to 0 and the password is cleared, so
                // going from 4 to 5 taps opens the field and a later unlock starts counting from 0
                // again.
                taps += 1
                if (taps >= 5) {
                    password = ""
                    taps = 0
                    unlocking = true
                }
            })
            Spacer(Modifier.weight(1f))
            Text(version)
        }
    } else {
        Item {
            TextField(
                password,
                {
                    // The check runs on every keystroke with no submit step, so the match happens
                    // as soon as the whole text equals the expected value; a match enables
                    // development and the developer account and returns to the version row.
                    password = it
                    // The developer password is a setting (system property developer.password)
                    if (password == System.getProperty("developer.password", "qwerty")) {
                        Application.settings.development = true
                        Application.settings.development_account = true
                        unlocking = false
                    }
                },
                "Developer Password",
                Modifier.onFocusChanged {
                    // Closes the field only when focus goes from held to lost; a first callback
                    // without focus leaves it open because focused starts false.
                    if (!it.hasFocus && focused) {
                        unlocking = false
                    }
                    focused = it.isFocused
                },
                textStyle = MaterialTheme.typography.bodyLarge.copy(color = secondary),
                secure = true
            )
        }
    }
}

@Composable
fun SettingItemName() {
    // Taken once from the party user's name, or empty when there is no user; remember has no key,
    // so later changes to that name do not reset this text.
    var name by remember { mutableStateOf(Application.party.user?.name ?: "") }
    // edited marks unsaved typing, so losing focus without any change does not call
    // update_user_name.
    var edited by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    SettingsRow(Icons.Rounded.Person, teal) {
        Text("Name")
        // The Done key clears focus, which fires the focus-loss save below.
        TextField(
            name,
            {
                name = it
                edited = true
            },
            "Name",
            Modifier.padding(start = 10.dp).onFocusChanged {
                // The new name is saved once the field loses focus
                if (!it.isFocused && edited) {
                    // Cleared before the call so a later focus loss does not save the same text a
                    // second time.
                    edited = false
                    Application.party.update_user_name(name)
                }
            },
            KeyboardOptions(imeAction = ImeAction.Done),
            KeyboardActions(onDone = { focusManager.clearFocus() }),
            MaterialTheme.typography.bodyLarge.copy(color = secondary)
        )
    }
}

/**
 * Read-only row with the label on the left and the value right-aligned on one line, pushed apart
 * by the weighted spacer.
 */
@Composable
fun ColumnScope.SettingItem(name: String, text: String) {
    Item {
        Text(name)
        Spacer(Modifier.weight(1f))
        Text(text, textAlign = TextAlign.Right, maxLines = 1)
    }
}

/**
 * An icon tile followed by any content; the whole row is clickable, and the default action does
 * nothing.
 */
@Composable
fun SettingsRow(image: ImageVector, color: Color, action: () -> Unit = {}, content: @Composable RowScope.() -> Unit) {
    Item(Modifier.clickable(onClick = action)) {
        // The icon is clipped to a rounded square filled with color and drawn white at 75% scale;
        // the SettingItem overloads repeat the same tile.
        Image(
            image,
            contentDescription = null,
            modifier = Modifier.clip(RoundedCornerShape(5.dp)).background(color).padding(0.dp).scale(0.75f),
            colorFilter = ColorFilter.tint(white)
        )
        Spacer(16.dp)
        content()
    }
}

/**
 * Label and switch for use inside an existing row; the weighted spacer pushes the switch to the
 * end.
 */
@Composable
fun RowScope.Toggle(name: String, checked: Boolean, update: (Boolean) -> Unit) {
    Text(name, Modifier.padding(start = 8.dp))
    Spacer(Modifier.weight(1f))
    Switch(checked, update)
}

/**
 * Toggle row with a colored icon tile; update receives the Switch's requested value, which the
 * callers in SettingsView ignore in favor of toggling their own state.
 */
@Composable
fun SettingItem(image: ImageVector, color: Color, name: String, checked: Boolean, update: (Boolean) -> Unit) {
    Item {
        Image(
            image,
            contentDescription = null,
            modifier = Modifier.clip(RoundedCornerShape(5.dp)).background(color).padding(0.dp).scale(0.75f),
            colorFilter = ColorFilter.tint(white)
        )
        Text(name, Modifier.padding(start = 16.dp))
        Spacer(Modifier.weight(1f))
        Switch(checked, update)
    }
}

/**
 * Plain toggle row with no icon, used by the developer sections.
 */
@Composable
fun ColumnScope.SettingItem(name: String, checked: Boolean, update: (Boolean) -> Unit) {
    Item {
        Text(name)
        Spacer(Modifier.weight(1f))
        Switch(checked, update)
    }
}

/**
 * Clickable row; the icon is drawn only when image is given, falls back to gray when color is
 * null, and the label keeps its 16dp start padding either way.
 */
@Composable
fun ColumnScope.SettingItem(image: ImageVector? = null, color: Color? = null, name: String, clicked: () -> Unit) {
    Item(Modifier.clickable { clicked() }) {
        if (image != null) {
            Image(
                image,
                contentDescription = null,
                modifier = Modifier.clip(RoundedCornerShape(5.dp)).background(color ?: gray).padding(0.dp).scale(0.75f),
                colorFilter = ColorFilter.tint(white)
            )
        }
        Text(name, Modifier.padding(start = 16.dp))
    }
}

@Composable
fun ServiceSettingView(state: ServicesViewModel, service: Service) {
    // Shows the sign-out confirmation; the flag lives in this composition only and is not stored
    // on the service.
    var signingOut by remember { mutableStateOf(false) }
    // A null login or a null signedIn both count as signed out.
    val signedIn = service.login?.signedIn == true
    Item(Modifier.clickable {
        if (signedIn) {
            signingOut = true
        } else {
            // Tapping a signed-out service starts sign-in at once; login is non-null here because
            // SettingsView lists only services that have one.
            state.sign_in(service.login!!.provider)
        }
    }) {
        ProviderView(service.provider, Modifier.size(30.dp).clip(RoundedCornerShape(10.dp)))
        Spacer(8.dp)
        Text(service.name)
        Spacer()
        // An empty circle for signed out and a check mark for signed in, both tinted with the
        // accent color.
        Image(if (!signedIn) Icons.Outlined.Circle else Icons.Rounded.CheckCircle, accent)
    }
    if (signingOut) {
        // Confirming closes the dialog before calling sign_out, while dismissing or pressing
        // Cancel only clears the flag.
        AlertDialog(
            onDismissRequest = { signingOut = false },
            confirmButton = {
                TextButton(onClick = {
                    signingOut = false
                    state.sign_out(service.login!!.provider)
                }) {
                    Text("Sign Out")
                }
            },
            dismissButton = {
                TextButton(onClick = { signingOut = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Would you like to sign out of " + service.name + "?") }
        )
    }
}

@Composable
fun DeleteProfileButter(settings: SettingsViewModel) {
    // Pressing the button only opens the dialog, so the profile is deleted solely from the
    // dialog's Delete button.
    var confirming by remember { mutableStateOf(false) }
    Button({ confirming = true }) {
        Text("Delete Profile")
    }
    if (confirming) {
        AlertDialog(
            onDismissRequest = { confirming = false },
            confirmButton = {
                TextButton(onClick = { settings.delete_profile() }) {
                    Text("Delete")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirming = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Delete Profile") },
            text = { Text("Are you sure you want to delete your profile?") }
        )
    }
}

@Composable
fun DataSaverSettingsItem() {
    var confirming by remember { mutableStateOf(false) }
    SettingsRow(Icons.Rounded.Downloading, blue) {
        Text("Data Saver")
        Spacer()
        // Turning data saver off is immediate, turning it on asks for confirmation first
        Switch(Application.settings.save_data, { _: Boolean ->
            if (Application.settings.save_data) {
                Application.settings.save_data = false
            } else {
                confirming = true
            }
        })
    }
    // Enable is the only path that sets save_data to true; dismissing or cancelling leaves the
    // setting off.
    if (confirming) {
        AlertDialog(
            onDismissRequest = { confirming = false },
            confirmButton = {
                TextButton(onClick = {
                    confirming = false
                    Application.settings.save_data = true
                }) {
                    Text("Enable")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirming = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Data Saver") },
            text = { Text("Data saver lowers video quality to use less data.") }
        )
    }
}

/**
 * Adds 5dp above the section; a caption is shifted down by the same 5dp toward its card, and
 * without a caption a second 5dp spacer keeps a similar gap.
 */
@Composable
fun Section(name: String? = null, content: @Composable () -> Unit) {
    val spacing = 5.dp
    Spacer(Modifier.height(spacing))
    if (name != null) {
        Text(
            name,
            Modifier.padding(horizontal = 16.dp).offset(y = spacing),
            color = secondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal
        )
    } else {
        Spacer(Modifier.height(spacing))
    }
    Card {
        content()
    }
}

/**
 * Every row is 53dp tall with 16dp side padding and centers its children vertically; the caller's
 * modifier comes first, so a clickable passed in also covers the padding.
 */
@Composable
fun Item(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier.padding(horizontal = 16.dp).height(53.dp).fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}
