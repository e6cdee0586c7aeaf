package unnamed

import android.util.Patterns
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import java.util.regex.Pattern

private val urlPattern: Pattern = Patterns.WEB_URL
private val hearoPattern: Pattern = Pattern.compile(
    "(hearo://\\S+)",
    Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL
)

@Composable
fun LinkifyText(
    text: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    val uriHandler = LocalUriHandler.current
    // Stays null until the first layout, so taps before then are ignored.
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

    val links = extractUrls(text)

    val annotatedString = buildAnnotatedString {
        append(text)

        // Inside each range the blue style overrides the color argument, and the annotation
        // carries the URL that a tap opens.
        for ((url, start, end) in links) {
            addStyle(
                SpanStyle(color = Color.Blue, textDecoration = TextDecoration.Underline),
                start = start,
                end = end
            )
            addStringAnnotation(
                tag = "URL",
                annotation = url,
                start = start,
                end = end
            )
        }
    }

    // Keyed like pointerInput, so gesture detection restarts with a handler that sees the current
    // text and URI handler.
    val pointerHandler: suspend PointerInputScope.() -> Unit = remember(annotatedString, uriHandler) {
        {
            detectTapGestures(
                onTap = { position ->
                    layoutResult?.let { layout ->
                        val offset = layout.getOffsetForPosition(position)
                        // A zero-width query returns the annotations covering the tapped
                        // character, and only the first is checked.
                        annotatedString.getStringAnnotations(offset, offset)
                            .firstOrNull()
                            ?.let { ann ->
                                if (ann.tag == "URL") {
                                    uriHandler.openUri(ann.item)
                                }
                            }
                    }
                }
            )
        }
    }

    Text(
        text = annotatedString,
        color = color,
        modifier = modifier
            .pointerInput(annotatedString, uriHandler, pointerHandler),
        onTextLayout = { layoutResult = it }
    )
}

fun extractUrls(text: String): List<LinkInfos> {
    val links = mutableListOf<LinkInfos>()

    val webMatcher = urlPattern.matcher(text)
    while (webMatcher.find()) {
        val start = webMatcher.start(1)
        val end = webMatcher.end()
        val raw = text.substring(start, end)
        val fullUrl = if (raw.startsWith("http://") || raw.startsWith("https://")) raw
        else "https://$raw"
        links += LinkInfos(fullUrl, start, end)
    }

    val hearoMatcher = hearoPattern.matcher(text)
    // Hearo matches follow the web matches in the list, and no overlap check runs between the two
    // passes.
    while (hearoMatcher.find()) {
        val start = hearoMatcher.start(1)
        val end = hearoMatcher.end()
        val uri = text.substring(start, end)
        links += LinkInfos(uri, start, end)
    }

    return links
}
