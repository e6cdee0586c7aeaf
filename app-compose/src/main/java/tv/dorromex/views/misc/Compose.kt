/*
 * Small composable wrappers used across the views, which pass fixed defaults to Compose foundation
 * and Material 3: weighted and fixed spacers, untinted-by-default icons, icon and text buttons,
 * visibility transitions, a shake modifier and a bare text field. Each helper is stateless apart
 * from the remembered interaction sources, the focus requester and the shake animation state.
 * Colors default to the shared `primary`, `accent` and `placeholder` values, so changing those
 * values restyles every caller at once.
 */
package tv.dorromex.views.misc

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.Spacer() {
    // `weight(1f)` makes the spacer share the leftover row space with any other weighted children,
    // so one spacer pushes its neighbours to opposite ends.
    Spacer(modifier = Modifier.weight(1f))
}

@Composable
fun ColumnScope.Spacer() {
    Spacer(modifier = Modifier.weight(1f))
}

@Composable
fun RowScope.Spacer(width: Dp) {
    Spacer(modifier = Modifier.width(width))
}

@Composable
fun ColumnScope.Spacer(height: Dp) {
    Spacer(modifier = Modifier.height(height))
}

/**
 * The icon has no content description, so accessibility services get no label for it; the same
 * holds for every button below.
 */
@Composable
fun Image(vector: ImageVector, color: Color = primary, modifier: Modifier = Modifier) {
    Icon(
        imageVector = vector,
        contentDescription = null,
        modifier = modifier,
        tint = color
    )
}

@Composable
fun Image(id: Int, color: Color = primary, modifier: Modifier = Modifier) {
    // For example, a resource declared 24dp tall is drawn 9.6dp tall, because 24 / 2.5 = 9.6. Only
    // the height is set, so the width follows the icon's own sizing.
    val vector = ImageVector.vectorResource(id)
    // Drawn at a fraction of the resource's own height
    Icon(
        imageVector = vector,
        contentDescription = null,
        modifier = modifier.height(vector.defaultHeight / 2.5f),
        tint = color
    )
}

@Composable
fun Button(@DrawableRes id: Int, color: Color = primary, modifier: Modifier = Modifier, clicked: () -> Unit) {
    IconButton(onClick = clicked, modifier = modifier) {
        // This goes through the resource-based `Image`, so the icon gets the same 2.5x height
        // reduction inside the button.
        Image(id = id, color = color)
    }
}

@Composable
fun Button(vector: ImageVector, color: Color = primary, modifier: Modifier = Modifier, clicked: () -> Unit) {
    IconButton(onClick = clicked, modifier = modifier) {
        // Unlike the resource overload, the vector is drawn at its own size.
        Icon(imageVector = vector, contentDescription = null, tint = color)
    }
}

@Composable
fun Button(text: String, modifier: Modifier = Modifier, color: Color = accent, action: () -> Unit) {
    // The padding comes before `clickable` in the chain, so the 8dp margin sits outside the click
    // target. The unbounded ripple can spread beyond the text bounds.
    Text(
        text = text,
        modifier = modifier
            .padding(8.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = false),
                onClick = { action() }
            ),
        color = color
    )
}

@Composable
fun Button(clicked: () -> Unit, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    // The caller's modifier is applied first, so any size or padding it sets encloses the
    // clickable area.
    Box(
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = ripple(bounded = false),
            onClick = {
                clicked()
            }
        ),
        content = content
    )
}

@Composable
fun AnimatedOpacity(
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // The fully qualified call avoids the scoped `AnimatedVisibility` overloads of Row and Column,
    // so this works from any scope.
    androidx.compose.animation.AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
        content = content
    )
}

@Composable
fun AnimatedAway(
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // IntOffset is in pixels, so content enters from 200px above and leaves toward 200px above
    // while fading, whatever the screen density.
    androidx.compose.animation.AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn() + slideIn { IntOffset(0, -200) },
        exit = fadeOut() + slideOut { IntOffset(0, -200) },
        content = content
    )
}

// Horizontal back-and-forth offset while enabled; the returned modifier extends the receiver chain
@Composable
fun Modifier.shake(enabled: Boolean, finished: () -> Unit): Modifier {
    // While enabled, the target is 10. Three reversed 100ms legs run 0→10→0→10, ending at the
    // target. `finished` fires whenever an animation to a target completes, so it also runs after
    // the return toward 0 once `enabled` turns false.
    val value by animateFloatAsState(targetValue = if (enabled) 10f else 0f, animationSpec = repeatable(3, tween(100, easing = LinearEasing), repeatMode = RepeatMode.Reverse), finishedListener = {
        finished()
    })
    return this.graphicsLayer {
        // Once disabled, the offset is forced to 0, so the return animation is never visible.
        translationX = if (enabled) value else 0f
    }
}

@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    textStyle: TextStyle = TextStyle.Default,
    singleLine: Boolean = false,
    focus: Boolean = false,
    enabled: Boolean = true,
    secure: Boolean = false
) {
    // The requester is remembered so that the instance attached by `focusRequester` below is the
    // same one that receives the request.
    val requester = remember { FocusRequester() }
    // Keyed on Unit, this runs only on first composition, so a later change of `focus` to true
    // does not move focus.
    LaunchedEffect(key1 = Unit) {
        if (focus) {
            requester.requestFocus()
        }
    }
    val colors = TextSelectionColors(handleColor = accent, backgroundColor = accent.copy(alpha = 0.4f))
    // The selection colors are provided only around this field, so other text keeps the theme's
    // handles.
    CompositionLocalProvider(LocalTextSelectionColors provides colors) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.focusRequester(requester),
            enabled = enabled,
            readOnly = false,
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            visualTransformation = if (secure) PasswordVisualTransformation() else VisualTransformation.None,
            cursorBrush = SolidColor(accent),
            decorationBox = { innerTextField ->
                Box {
                    // The placeholder is drawn in the same Box as the inner field, so the two
                    // overlap at the top-start and the placeholder disappears as soon as any
                    // character is typed.
                    if (value.isEmpty()) {
                        Text(placeholder, style = textStyle.copy(color = tv.dorromex.views.misc.placeholder))
                    }
                    innerTextField()
                }
            }
        )
    }
}
