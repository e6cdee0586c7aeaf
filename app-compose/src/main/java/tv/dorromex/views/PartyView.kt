package tv.dorromex.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.dorromex.state.EnvironmentState
import tv.dorromex.state.PartyViewModel
import tv.dorromex.views.misc.LinkButton

/**
 * The party on the home screen: its header (start, join, hang up, mic and camera), the synced
 * player while a video plays, and a tile for each user in the call with the share-link button.
 * Fullscreen shows only the player, with the header over it.
 */
@Composable
fun PartyView(state: EnvironmentState, fullscreen: Boolean = false) {
    val model = remember { PartyViewModel() }

    if (fullscreen) {
        Box(Modifier.fillMaxSize()) {
            PlayerView(state)
            PartyHeader(model)
        }
        return
    }

    Column {
        PartyHeader(model)
        if (model.playing) {
            Box(Modifier.fillMaxWidth().aspectRatio(if (model.aspect > 0) model.aspect.toFloat() else 16f / 9f)) {
                PlayerView(state)
            }
        }
        if (model.joined) {
            LazyRow(
                Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                items(model.users, key = { it.user.id }) { user ->
                    model.VoiceUserImage(
                        user.user,
                        leader = user.user.id == model.party_leader,
                        modifier = Modifier.size(60.dp),
                        speaking = user.voice?.speaking == true
                    )
                }
                item { LinkButton() }
            }
        }
    }
}
