/*
 * Shows a horizontally scrolling row of recent users, plus a dropdown menu driven by a view model.
 * RecentUsersView reads the list from a RecentUserState it remembers and passes each entry to
 * RecentUserView. RecentUserView draws an avatar with a menu whose open flag is set by the lambda
 * passed to UserImage; every menu action clears that flag before it calls into Application.
 * ContextView starts with its menu open and lists the view model's options, handing any chosen one
 * to its open method.
 */
package tv.dorromex.views

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.dorromex.Application
import tv.dorromex.state.ContextViewModel
import tv.dorromex.state.RecentUser
import tv.dorromex.state.RecentUserState
import tv.dorromex.views.misc.Color
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.background
import tv.dorromex.views.misc.blue
import tv.dorromex.views.misc.red
import tv.dorromex.views.misc.secondary

@Composable
fun RecentUsersView() {
    // The state is created once and kept across recompositions; a new instance appears only if
    // this view leaves composition and comes back.
    val state = remember { RecentUserState() }
    val users = state.users
    Row(modifier = Modifier.padding(top = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        // The header appears only when there is at least one user; with an empty list the row
        // still keeps its 16dp top padding, and the LazyRow below has no items.
        if (users.isNotEmpty()) { Header("Recent Users") } }
    LazyRow(modifier = Modifier
        .padding(start = 16.dp, top = 1.dp)
        .animateContentSize()) {
        // Items have no key, so state remembered inside RecentUserView, such as an open menu,
        // stays with the index: if user 0 is removed, the user that moves into index 0 takes over
        // that state.
        items(users.size) { RecentUserView(users[it]) }
    }
}

@Composable
fun RecentUserView(user: RecentUser) {
    // Tracks whether this user's dropdown is open; each menu item sets it back to false before
    // running its action.
    val state = remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        DropdownMenu(expanded = state.value,
            onDismissRequest = { state.value = false }) {
            // Join party is offered only when the user has a party; the !! below relies on this
            // check, reading the same property again when clicked.
            if (user.user.party != null) {
                DropdownMenuItem(text = { Text("Join party") },
                    onClick = { state.value = false
                        Application.graph.navigation.join_party_id(
                            user.user.party!!.id) }) }
            DropdownMenuItem(text = { Text("Invite") },
                onClick = { state.value = false
                    Application.party.invite(user.user.id) },
            )
            DropdownMenuItem(text = { Text("Remove") },
                onClick = { state.value = false
                    Application.party.remove_recent(user.user.id) },
            ) }
        Column(verticalArrangement = Arrangement.Center,
            modifier = Modifier
                .padding(top = 20.dp, bottom = 20.dp)
                .height(70.dp)
                .width(70.dp),
            horizontalAlignment = Alignment.Start) {
            Box(modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center) {
                Column(modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 0.dp)) {
                    Row(verticalAlignment = Alignment.Top) {
                        Spacer()
                        // True when the user's id equals their party's id; a null party yields
                        // null, which never equals the id, so the result is false.
                        val current = user.user.id == user.user.party?.id
                        UserImage(user.user, current, modifier = Modifier
                            .padding(bottom = 5.dp)
                            .size(48.dp)) { state.value = true }
                        Spacer()
                    }
                    Text(
                        user.user.party?.video?.name ?: "",
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = secondary,
                            fontSize = 7.sp,
                            fontWeight = FontWeight.SemiBold
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        lineHeight = 9.sp,
                        maxLines = 2,
                        minLines = 2,
                    )
                }
                // The offset moves only where the badge is drawn, not its layout, so it overlaps
                // the avatar without pushing other content. The two rounds of clip, background and
                // padding leave a 2dp ring of background colour around the blue pill.
                if (user.invited) {
                    Text(
                        "Invited",
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium
                        ),
                        lineHeight = 13.sp,
                        modifier = Modifier
                            .offset(0.dp, (-25).dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(background)
                            .padding(2.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(blue)
                            .padding(3.dp, 0.dp, 3.dp, 0.dp)
                    )
                }
                // Online status dot with the provider icon on top
                Box(
                    modifier = Modifier
                        .offset((-18).dp, 5.dp)) {
                    // A 14dp circle filled with the background colour, padded 2dp and clipped
                    // again, leaves a 10dp inner dot that shows Online whenever a party exists.
                    Box(modifier = Modifier
                        .size(14.dp)
                        .clip(CircleShape)
                        .background(background)
                        .padding(2.dp)
                        .clip(CircleShape)
                        .background(if (user.user.party != null) Color.Online else Color.Offline))
                    // The provider is null when there is no party or video; it is drawn at 12dp,
                    // centred over the 14dp dot.
                    ProviderView(
                        user.user.party?.video?.provider,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(12.dp)
                            .clip(CircleShape)
                    )
                }
            }
        }
    }
}

@Composable
fun ContextView(state: ContextViewModel) {
    // The menu opens as the context view is shown; dismissing it closes it.
    val expanded = remember { mutableStateOf(true) }
    // Because expanded starts true and nothing here sets it back to true, the menu stays closed
    // after a dismiss until ContextView leaves composition.
    DropdownMenu(expanded = expanded.value,
        onDismissRequest = { expanded.value = false }) {
        for (option in state.options) {
            DropdownMenuItem(text = {
                Text(option.name, color = red, style = MaterialTheme.typography.bodyLarge)
            },
                onClick = { state.open(option) })
        }
    }
}
