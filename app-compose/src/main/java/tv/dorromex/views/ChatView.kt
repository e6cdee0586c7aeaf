/*
 * Builds the party chat screen in Compose: ChatView creates a ChatViewModel, lists its messages
 * newest-first in a reversed LazyColumn, shows who is typing beside an Invite button, and hands
 * the same view model to ChatSendView for composing and sending. ChatMessageView draws one message
 * and decides from its neighbour whether a sender header is needed. Focus is cleared whenever the
 * pager page moves or the screen is tapped. When the message count changes and the list is near
 * its newest end, the list animates back to the newest item.
 */
package tv.dorromex.views

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.conditional
import tv.dorromex.state.Chat
import tv.dorromex.state.ChatViewModel
import tv.dorromex.state.sink
import tv.dorromex.views.misc.accent
import tv.dorromex.views.misc.background
import tv.dorromex.views.misc.disabled
import tv.dorromex.views.misc.panel
import tv.dorromex.views.misc.primary
import tv.dorromex.views.misc.secondary
import tv.dorromex.views.misc.Button
import tv.dorromex.views.misc.TextField
import unnamed.LinkifyText

/**
 * Renders one message; previous is the message sent just before it, or null for the oldest one.
 */
@Composable
fun LazyItemScope.ChatMessageView(
    chat: Chat, previous: Chat?
) {
    Column(
        modifier = Modifier.animateItem(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The avatar and name header appears only when the sender differs from the earlier
        // message. A run of messages from one user therefore shares a single header, and the
        // oldest message always gets one.
        if (chat.user.id != previous?.user?.id)
            Row(
                modifier = Modifier.padding(
                    horizontal = 8.dp
                ).offset(y = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                UserImage(chat.user, false, Modifier.size(30.dp)) { }
                Text(
                    modifier = Modifier.padding(start = 8.dp),
                    text = chat.user.name,
                    color = primary
                )
            }
        Row(
            modifier = Modifier.padding(horizontal = 8.dp)
                .padding(start = 38.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            LinkifyText(
                chat.text,
                color = secondary
            )
        }
    }
}

@Composable
fun ChatView() {
    // The view model lives only while this composable stays in composition and is created again if
    // the screen leaves and returns.
    val vm = remember { ChatViewModel() }
    val tab = Application.state.tab
    val focuses = LocalFocusManager.current
    val state = rememberLazyListState()
    val hscope = rememberCoroutineScope()

    // The null key runs this effect once per entry into composition. Any change to the current
    // page or its offset fraction emits a new pair, and each emission clears focus.
    LaunchedEffect(null) {
        snapshotFlow { tab.currentPageOffsetFraction to tab.currentPage }
            .collect { focuses.clearFocus() }
    }

    LaunchedEffect(null) {
        // The callback handed to sink is keyed on the message count.
        hscope.sink({ vm.messages.size }) {
            // With reverseLayout, index 0 is the newest message at the bottom. Auto-scroll happens
            // only when the first visible item is 0 or 1, so a user reading older history is not
            // pulled down.
            if (state.firstVisibleItemIndex <= 1) {
                hscope.launch {
                    delay(200) // this is dirty
                    state.animateScrollToItem(0)
                }
            }
        }
    }
    Box(
        modifier = Modifier
            .background(background)
            .fillMaxHeight()
            .conditional(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                safeDrawingPadding()
            }.pointerInput(Unit) { detectTapGestures { focuses.clearFocus() } },
        contentAlignment = Alignment.TopStart
    ) {
        ShadowOverlapView()
        Column(
            modifier = Modifier.padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LazyColumn(
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .weight(100f).fillMaxSize(),
                state = state,
                reverseLayout = true,
                verticalArrangement = Arrangement.Bottom
            ) {
                // Reversing puts the newest message at index 0, so items[index + 1] is the earlier
                // one. For messages A, A, B the reversed order is B, A, A, and headers appear on B
                // and on the oldest A only. Keying rows by id lets animateItem follow each message
                // as new ones are inserted.
                val items = vm.messages.reversedArray()
                items(
                    items.size,
                    key = { index -> items[index].id }
                ) { index ->
                    ChatMessageView(
                        items[index],
                        if (index < items.size - 1) items[(index + 1)]
                        else null
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Who is typing, named by the back-end's typing relay
                val typing = vm.user_typing.joinToString { it.name }
                // joinToString uses ", " between names, giving text such as "A, B is typing…". The
                // weight pushes the Invite button to the right edge.
                Text(if (typing.isEmpty()) "" else "$typing is typing…", Modifier.weight(1f), color = secondary)
                Button("Invite", action = { vm.on_invite() })
            }
            ChatSendView(vm)
        }
    }
}

@Composable
fun ChatSendView(chat: ChatViewModel) {
    val text = remember { mutableStateOf("") }
    val manager = LocalFocusManager.current


    Row(
        modifier = Modifier
            .padding(top = 10.dp, bottom = 20.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(panel)
            .fillMaxWidth()
            .clickable {
                // Clicking the padded row moves focus onward, so a tap outside the field can still
                // reach it.
                manager.moveFocus(FocusDirection.Next)
            }
            .padding(
                start = 10.dp, top = 0.dp, end = 10.dp, bottom = 0.dp
            ),
        horizontalArrangement = Arrangement.Absolute.Left,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextField(
            value = text.value,
            onValueChange = { text.value = it; chat.typing() },
            placeholder = "Send Party Message",
            modifier = Modifier.weight(1f),
            textStyle = MaterialTheme.typography.bodyLarge
        )
        Button(id = R.drawable.arrow_up_circle_fill,
            color = if (text.value.isEmpty()) disabled
            else accent, modifier = Modifier.scale(1.2f)
        ) {
            // The draft is sent first and then cleared.
            chat.chat(text.value)
            text.value = ""
        }
    }
}
