/*
 * Builds the home screen. While something plays in fullscreen or picture-in-picture, only the
 * party view is shown. Otherwise a column holds the party view above a horizontal pager whose
 * pages are matched against Tab ordinals. The pager state comes from the environment state's tab,
 * cast to PagerState, and the chat button scrolls that same object.
 */
package tv.dorromex.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.launch
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.state.ApplicationViewModel
import tv.dorromex.state.EnvironmentState
import tv.dorromex.state.Tab
import tv.dorromex.views.misc.AnimatedOpacity
import tv.dorromex.views.misc.CircleButton
import tv.dorromex.views.misc.Spacer
import tv.dorromex.views.misc.UpdateSuggestedView
import tv.dorromex.views.misc.background
import tv.dorromex.views.misc.buttonBackground
import tv.dorromex.views.misc.red
import tv.dorromex.views.misc.white

@Composable
fun HomeView(state: EnvironmentState = Application.state) {
    // Remembered, so one view model instance survives recompositions of this composable.
    val model = remember { ApplicationViewModel() }
    // rememberCoroutineScope returns the same scope across recompositions, so this reassignment
    // keeps storing one scope. It always goes to Application.state, even when a different state is
    // passed in.
    Application.state.tabScope = rememberCoroutineScope()
    val scope = rememberCoroutineScope()

    // Fullscreen or picture-in-picture replaces the layout only while playing; without playback
    // the normal layout is kept.
    if ((state.fullscreen || state.pip) && model.playing) {
        PartyView(state, fullscreen = true)
    } else {
        if (model.playing) {
            // Black bar behind the top system inset while playing
            val insetsPadding = WindowInsets.safeDrawing
            val density = LocalDensity.current
            // Converts the top safe-drawing inset from pixels to dp. For example, 72 px at density
            // 3 gives 24.dp, so the black bar is 34.dp tall.
            val height = density.run { insetsPadding.getTop(density).toDp() }
            Box(modifier = Modifier.height(height + 10.dp).fillMaxWidth().background(Color.Black))
        }
        // Only the horizontal and top insets are padded; the bottom inset is left to the pages.
        Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top))) {
            Spacer(10.dp)
            PartyView(state)
            // state.tab must hold a PagerState here, or the cast throws.
            HorizontalPager(state = state.tab as PagerState) { page ->
                if (page == Tab.SERVICES.ordinal) {
                    Box(Modifier.fillMaxSize()) {
                        ShadowOverlapView()
                        ServicesView()
                        // The button shows only while model.show_chat is set, and its icon turns
                        // red when chat is unread. A tap animates the shared pager to page 1.
                        AnimatedOpacity(model.show_chat, Modifier.align(Alignment.BottomEnd).padding(end = 20.dp, bottom = 60.dp)) {
                            CircleButton(R.drawable.bubble_left_and_bubble_right_fill, if (model.show_chat_is_unread) red else white, buttonBackground, 50.dp) {
                                scope.launch {
                                    (state.tab as PagerState).animateScrollToPage(1)
                                }
                            }
                        }
                        // Pinned bottom-start, opposite the chat button at bottom-end.
                        UpdateSuggestedView(Modifier.align(Alignment.BottomStart))
                    }
                }
                if (page == Tab.CHAT.ordinal) {
                    ChatView()
                }
            }
        }
    }
}

@Composable
fun ShadowOverlapView() {
    // A 16.dp strip fading from half-opacity background colour to transparent. zIndex 1 draws it
    // above ServicesView, its later sibling, so content under the top edge is shaded.
    Box(Modifier.fillMaxWidth().height(16.dp)
        .background(Brush.verticalGradient(listOf(background.copy(alpha = 0.5f), Color.Transparent)))
        .zIndex(1f))
}
