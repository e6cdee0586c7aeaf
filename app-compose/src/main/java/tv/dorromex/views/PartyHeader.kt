/*
 * Builds the party controls header that sits over the player. PartyHeader fades the whole row in
 * and out with the shared controls flag. Once state.joined is true it shows PartyStarted, with
 * hang-up, voice and camera buttons. Before that it shows start and join buttons: compact circles
 * when state.active is true, labeled rectangles otherwise. Starting calls state.join(null).
 * Joining opens JoinPartyAlert, which passes the typed link or id to
 * Application.graph.navigation.join.
 */
package tv.dorromex.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.state.PartyHeaderViewModel
import tv.dorromex.state.PartyViewModel
import tv.dorromex.views.misc.AnimatedAway
import tv.dorromex.views.misc.AnimatedOpacity
import tv.dorromex.views.misc.Button
import tv.dorromex.views.misc.CircleButton
import tv.dorromex.views.misc.RoundedRectangleButton
import tv.dorromex.views.misc.TextField
import tv.dorromex.views.misc.accent
import tv.dorromex.views.misc.background
import tv.dorromex.views.misc.black
import tv.dorromex.views.misc.green
import tv.dorromex.views.misc.panelLighter
import tv.dorromex.views.misc.placeholder
import tv.dorromex.views.misc.red
import tv.dorromex.views.misc.white

@Composable
fun PartyStart(state: PartyViewModel, small: Boolean = false) {
	// Both sizes run the same action, state.join(null); small only swaps the labeled rectangle for
	// an icon-only green circle.
	if (small) CircleButton(ImageVector.vectorResource(R.drawable.video_fill), Color.White, green) { state.join(null)
	} else RoundedRectangleButton(ImageVector.vectorResource(R.drawable.video_fill), "Start Party", green) { state.join(null) }
}

@Composable
fun PartyStarted(state: PartyViewModel) {
	// remember keeps one PartyHeaderViewModel across recompositions, so the voice and camera flags
	// persist; a new one is created if PartyStarted leaves composition and comes back.
	val model = remember { PartyHeaderViewModel() }

	Column(
		Modifier.padding(8.dp),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		Row(
			horizontalArrangement = Arrangement.spacedBy(15.dp),
			verticalAlignment = Alignment.Top
		) {
			CircleButton(Icons.Rounded.CallEnd, white, red) { state.hangup() }
			// Colors invert with the flag: voice on gives a white Mic icon on panelLighter, voice
			// off gives a red MicOff icon on white.
			CircleButton(
				if (model.voice) Icons.Rounded.Mic else Icons.Rounded.MicOff,
				if (model.voice) white else red,
				if (model.voice) panelLighter else white
			) { model.toggle_voice() }
			// Camera on draws a black icon on white; camera off draws a white icon on
			// panelLighter, the reverse of the voice button's on state.
			CircleButton(
				ImageVector.vectorResource(R.drawable.video_fill),
				if (model.camera) black else white,
				if (model.camera) white else panelLighter
			) { model.toggle_camera() }
		}
	}
}

@Composable
fun JoinButtonView(small: Boolean = false) {
	// Each JoinButtonView keeps its own flag for whether its join dialog is open.
	val state = remember { mutableStateOf(false) }

	if (small) CircleButton(ImageVector.vectorResource(R.drawable.link), Color.White, background) { state.value = true }
	else RoundedRectangleButton(ImageVector.vectorResource(R.drawable.link), "Join") { state.value = true }

	// While the flag is true, ControlsOverrideView is composed alongside the dialog; confirm,
	// cancel and outside dismissal all reset the flag, removing both.
	if (state.value) {
		ControlsOverrideView()
		JoinPartyAlert { state.value = false }
	}
}

@Composable
fun JoinPartyAlert(onClose: (() -> Unit)) {
	// Holds the raw typed text with no trimming, so a value of only spaces still counts as
	// non-empty and enables Join.
	val state = remember { mutableStateOf("") }
	// Join stays disabled and drawn in the placeholder color until the field has text; on click it
	// hands the text to navigation.join first, then closes.
	AlertDialog(
		onDismissRequest = onClose,
		confirmButton = {
			TextButton(
				onClick = {
					Application.graph.navigation.join(state.value)
					onClose()
				},
				enabled = state.value.isNotEmpty()
			) { Text("Join", color = if (state.value.isNotEmpty()) accent else placeholder) }
		},
		dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
		title = { Text("Join Party") },
		text = {
			Column(
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.Start
			) {
				Text("Please enter the sharing link or id for the party you would like to join")
				TextField(
					value = state.value,
					onValueChange = { state.value = it },
					placeholder = "party.example/123456",
					modifier = Modifier.padding(vertical = 8.dp),
					textStyle = MaterialTheme.typography.bodyLarge,
					singleLine = true
				)
			}
		}
	)
}

@Composable
fun PartyHeader(state: PartyViewModel) {
	AnimatedOpacity(Application.state.controls) {
		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top
		) {
			Box {
				// Both AnimatedAway blocks share one Box and are keyed on opposite values of
				// state.joined, so one animates in while the other animates out in the same place.
				AnimatedAway(state.joined) { PartyStarted(state) }
				AnimatedAway(!state.joined) {
					// When active, the compact circles get padding and 15dp spacing; the inactive
					// labeled buttons sit with no spacing.
					if (state.active) Row(
						Modifier.padding(8.dp),
						horizontalArrangement = Arrangement.spacedBy(15.dp),
						verticalAlignment = Alignment.Top
					) {
						PartyStart(state, true)
						JoinButtonView(true)
					} else Row(
						horizontalArrangement = Arrangement.Start,
						verticalAlignment = Alignment.Top
					) {
						PartyStart(state)
						JoinButtonView()
					}
				}
			}
			// When inactive, the weighted Spacer pushes the settings button to the far end of the
			// row; when active there is no settings button, and PlayerInfoView appears only in
			// fullscreen.
			if (!state.active) {
				Spacer(Modifier.weight(1f))
				Button(Icons.Filled.MoreVert, placeholder, Modifier.height(60.dp)) { state.open_settings() }
			} else if (Application.state.fullscreen) PlayerInfoView(state.video)
		}
	}
}
