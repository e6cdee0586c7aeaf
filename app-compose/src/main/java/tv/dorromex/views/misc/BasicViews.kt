/*
 * Small Compose building blocks: a rounded rectangle button with icon and label, two circular icon
 * buttons that differ only in icon source (ImageVector or Int id), and a rounded panel. Every
 * button click runs the caller's clicked lambda first, then Application.state.interacted().
 * Modifier order shapes the look: padding sits outside the clip, and clip precedes background so
 * the fill takes the clip's shape.
 */
package tv.dorromex.views.misc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tv.dorromex.Application
import tv.dorromex.conditional

/**
 * The shadow block goes to conditional with the test color != null, and the 1.dp padding applied
 * first sits outside the 15.dp rounded clip.
 */
@Composable
fun RoundedRectangleButton(
    vector: ImageVector,
    text: String,
    color: Color? = null,
    modifier: Modifier = Modifier,
    clicked: () -> Unit
) = Button(
    { clicked(); Application.state.interacted() },
    modifier.padding(1.dp).conditional(
        color != null
    ) { shadow(3.dp) }.clip(RoundedCornerShape(15.dp))
) {
    // Fixed at 160 by 60 dp; the nullable color is handed to conditional, whose block receives it
    // as c for background.
    Column(
        Modifier.width(160.dp).height(60.dp).conditional(
            color
        ) { c -> background(c) },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(vector, modifier = Modifier.scale(1f))
        Text(text, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium))
    }
}

@Composable
fun CircleButton(
    vector: ImageVector, primary: Color = Primary,
    secondary: Color = ButtonBackground, size: Dp = 44.dp,
    modifier: Modifier = Modifier, clicked: () -> Unit) {
    // Padding precedes size, so with the default 44.dp the box takes 50.dp of layout, 3.dp per
    // side; clickable after clip keeps the click indication inside the circle.
    Box(
        modifier.padding(3.dp).size(size)
            .clip(CircleShape).background(secondary)
            .clickable { clicked(); Application.state.interacted() },
        contentAlignment = Alignment.TopStart
    ) {
        // align(Alignment.Center) overrides the box's TopStart for this child, centring the icon
        // at 90 percent scale.
        Image(
            vector, primary, Modifier
                .align(Alignment.Center)
                .scale(0.9f)
        )
    }
}

@Composable
fun CircleButton(
    id: Int, primary: Color = Primary,
    secondary: Color = ButtonBackground, size: Dp = 44.dp,
    modifier: Modifier = Modifier, clicked: () -> Unit) {
    // Same layout as the ImageVector variant; only the Image source differs.
    Box(
        modifier.padding(3.dp).size(size)
            .clip(CircleShape).background(secondary)
            .clickable { clicked(); Application.state.interacted() },
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            id, primary, Modifier
                .align(Alignment.Center)
                .scale(0.9f)
        )
    }
}

/**
 * Spans the parent's width, and clip before background draws the fill inside the 15.dp rounded
 * corners.
 */
@Composable
fun PanelView(
    modifier: Modifier = Modifier, contentAlignment: Alignment = Alignment.TopStart,
    color: Color = Panel,
    content: @Composable BoxScope.() -> Unit)
    = Box(modifier.fillMaxWidth().clip(RoundedCornerShape(15.dp))
    .background(color), contentAlignment, content = content)
