/*
 * Provides two page layouts that share the same top bar: a white title, a back arrow or a close
 * icon chosen by `back`, the caller's actions, and a tap detector over the whole Scaffold that
 * clears keyboard focus. The navigation icon clears focus first and then calls exit. Page puts its
 * content in a full-size Box with an enter-always bar, which hides and returns only when the
 * content forwards nested scrolling. PageColumn wraps its content in its own vertically scrolling
 * Column under a pinned bar that only changes color as the content scrolls.
 */
package tv.dorromex.views.misc

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager

/**
 * Empty slots whose type matches the `actions` parameter.
 */
val navigationPageStartSlot: @Composable RowScope.() -> Unit = {}
val navigationPageEndSlot: @Composable RowScope.() -> Unit = {}

/**
 * Creates top app bar with back (or close) button navigation and title,
 * places [content] in a 'Box' under 'Scaffold' 'PaddingValues'
 */
@Composable
fun Page(
    title: String,
    exit: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    back: Boolean = true,
    content: @Composable () -> Unit,
) {

    // With enter-always behaviour, the bar collapses while content scrolls down and comes back on
    // any upward scroll. Page adds no scrolling of its own, so this only has an effect when the
    // content scrolls. Remembering the bar state keeps its offset across recompositions.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(
        state = rememberTopAppBarState()
    )

    // Captured during composition so the gesture and click lambdas below can use it.
    val focusManager = LocalFocusManager.current

    Scaffold(
        modifier = Modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .pointerInput(Unit) { // clears focus when clicking empty spot
                detectTapGestures(
                    onTap = {
                        focusManager.clearFocus()
                    }
                )
            },
        topBar = {
            TopAppBar(
                title = { Text(title, color = Color.White) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            focusManager.clearFocus()
                            exit()
                        }
                    ) {

                        if (back) {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = null,
                                tint = Color.White
                            )
                        } else {
                            Icon(
                                Icons.Rounded.Close,
                                contentDescription = null,
                                tint = Color.White
                            )
                        }

                    }
                },
                actions = actions,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = background,
                    scrolledContainerColor = backgroundLight
                ),
                scrollBehavior = scrollBehavior
            )
        },

        containerColor = background,
        contentColor = Color.White,
        contentWindowInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
    ) {
        // The Scaffold padding is applied before fillMaxSize, so the Box fills the area below the
        // bar and places content at top-start.
        Box(
            Modifier
                .padding(it)
                .fillMaxSize(),
            Alignment.TopStart
        ) {
            content()
        }
    }
}

/**
 * Creates top app bar with back (or close) button navigation and title,
 * places [content] in a vertically scrollable 'Column' under 'Scaffold' 'PaddingValues'
 */
@Composable
fun PageColumn(
    title: String,
    exit: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    back: Boolean = true,
    content: @Composable () -> Unit,
) {

    // A pinned bar never hides. Because canScroll always returns true, the scrolled color responds
    // to any nested scroll.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(
        canScroll = { true }
    )

    val focusManager = LocalFocusManager.current

    Scaffold(
        modifier = Modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .pointerInput(Unit) { // clears focus when clicking empty spot
                detectTapGestures(
                    onTap = {
                        focusManager.clearFocus()
                    }
                )
            },
        topBar = {
            TopAppBar(
                title = { Text(title, color = Color.White) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            focusManager.clearFocus()
                            exit()
                        }
                    ) {
                        if (back) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                                contentDescription = null,
                                tint = Color.White
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Rounded.Close,
                                contentDescription = null,
                                tint = Color.White
                            )
                        }

                    }
                },
                actions = actions,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = background,
                    scrolledContainerColor = backgroundAlt
                ),
                scrollBehavior = scrollBehavior
            )
        },

        containerColor = background,
        contentColor = Color.White,
        contentWindowInsets = WindowInsets.safeContent.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Top)
    ) {
        // The Column connects to the bar through the same nested-scroll connection and scrolls on
        // its own. Its remembered scroll state keeps the position across recompositions. Because
        // verticalScroll measures children with unbounded height, content must not contain its own
        // vertically scrolling lazy list.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(it)
                .nestedScroll(scrollBehavior.nestedScrollConnection)
                .verticalScroll(rememberScrollState())
                .fillMaxSize()
        ) {
            content()
        }
    }
}
