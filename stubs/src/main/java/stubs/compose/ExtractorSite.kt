// Stand-in for the streaming sites the Compose app's extractors read, and for the extractor host that
// serves extractors.js: a few pages (a list of sample videos, video pages with Open Graph tags, a
// members list behind a cookie sign-in) and the media they point at (short WAV tones, PNG thumbnails made
// here, and each service's own thumbnail with its name, service-*.png beside extractors.js).
package stubs.compose

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

object ExtractorSite {
    const val VIDEOS = 3
    const val SECONDS = 4

    fun services(base: String) = buildJsonObject {
        put("services", JsonArray(listOf(
            buildJsonObject {
                put("url", "$base/pages/samples"); put("name", "Sample Videos"); put("provider", "samples")
                put("tag", JsonNull); put("thumbnail", "$base/media/service-samples.png"); put("login", JsonNull)
            },
            buildJsonObject {
                put("url", "$base/pages/members"); put("name", "Members"); put("provider", "members")
                put("tag", "Sign in"); put("thumbnail", "$base/media/service-members.png")
                put("login", buildJsonObject {
                    put("provider", "members"); put("name", "Members"); put("description", "Sign in to watch the members' videos")
                    put("signedIn", false); put("thumbnail", "$base/media/service-members.png")
                })
            },
        )))
        put("alerts", JsonArray(emptyList()))
    }

    fun serve(session: IHTTPSession, path: String): Response {
        val member = session.cookies.read("member") == "yes"
        return when {
            path == "/extractors.js" -> text("application/javascript", ExtractorSite::class.java.getResource("extractors.js")!!.readText())
            path == "/pages/samples" -> html("Sample Videos", (1..VIDEOS).joinToString("") { video(it, "/pages/samples/video/$it") })
            path == "/pages/members" && !member -> NanoHTTPD.newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/html", page("Sign in", "<a href=\"/pages/login\">Sign in</a>"))
            path == "/pages/members" -> html("Members", video(VIDEOS, "/pages/members/video/$VIDEOS"))
            path.startsWith("/pages/members/video/") && !member -> NanoHTTPD.newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/html", page("Sign in", ""))
            path == "/pages/login" && session.method == NanoHTTPD.Method.POST -> redirect("/pages/signed-in").apply { addHeader("Set-Cookie", "member=yes; Path=/") }
            path == "/pages/login" -> html("Sign in", "<form method=\"post\" action=\"/pages/login\"><button>Sign in</button></form>")
            path == "/pages/signed-in" -> html("Signed in", "<p id=\"signed-in\">You are signed in.</p>")
            path.startsWith("/pages/samples/video/") || path.startsWith("/pages/members/video/") -> {
                val n = path.substringAfterLast('/').toIntOrNull()?.takeIf { it in 1..VIDEOS } ?: return notFound()
                html("Sample $n", "<video src=\"/media/sample-$n.wav\"></video>", """
                    <meta property="og:type" content="video.other">
                    <meta property="og:title" content="Sample $n">
                    <meta property="og:description" content="A $SECONDS second tone">
                    <meta property="og:video" content="/media/sample-$n.wav">
                    <meta property="og:video:width" content="640"><meta property="og:video:height" content="360">
                    <meta property="og:image" content="/media/thumb-$n.png">
                    <meta property="video:duration" content="$SECONDS">
                    ${if (n == 1) "<meta property=\"video:skip\" content=\"intro 0 2\">" else ""}
                    ${if (n < VIDEOS) "<link rel=\"next\" href=\"${n + 1}\">" else ""}
                    <link rel="playlist" href="${path.substringBefore("/video/")}">""")
            }
            path.matches(Regex("/media/sample-\\d+\\.wav")) -> bytesResponse("audio/wav", wav(path.filter { it.isDigit() }.toInt()))
            path.matches(Regex("/media/service-\\w+\\.png")) -> ExtractorSite::class.java.getResource(path.substringAfterLast('/'))
                ?.let { bytesResponse("image/png", it.readBytes()) } ?: notFound()
            path.matches(Regex("/media/thumb-\\d+\\.png")) -> bytesResponse("image/png", png(path.filter { it.isDigit() }.toInt()))
            else -> notFound()
        }
    }

    private fun video(n: Int, href: String) =
        "<a class=\"video\" href=\"$href\" data-duration=\"$SECONDS\" data-thumbnail=\"/media/thumb-$n.png\">Sample $n</a>\n"

    private fun page(title: String, body: String, head: String = "") =
        "<!doctype html><html><head><title>$title</title>$head</head><body><h1>$title</h1>$body</body></html>"

    private fun html(title: String, body: String, head: String = "") = text("text/html", page(title, body, head))

    private fun text(mime: String, text: String) = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "$mime; charset=utf-8", text)

    private fun redirect(to: String) = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT_SEE_OTHER, "text/plain", "").apply { addHeader("Location", to) }

    private fun notFound() = NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found")

    /** A mono 8 kHz 16-bit WAV: SECONDS of a tone whose pitch tells the samples apart. */
    fun wav(n: Int): ByteArray {
        val rate = 8000
        val samples = rate * SECONDS
        val out = ByteArrayOutputStream()
        fun int32(v: Int) { for (i in 0 until 4) out.write(v shr (8 * i) and 0xff) }
        fun int16(v: Int) { out.write(v and 0xff); out.write(v shr 8 and 0xff) }
        out.write("RIFF".toByteArray()); int32(36 + samples * 2); out.write("WAVE".toByteArray())
        out.write("fmt ".toByteArray()); int32(16); int16(1); int16(1); int32(rate); int32(rate * 2); int16(2); int16(16)
        out.write("data".toByteArray()); int32(samples * 2)
        for (i in 0 until samples) int16((sin(2 * PI * (220.0 * n) * i / rate) * 8000).toInt())
        return out.toByteArray()
    }

    /** A solid 160x90 thumbnail, one colour per sample. */
    fun png(n: Int): ByteArray {
        val colours = intArrayOf(0x3F51B5, 0x009688, 0xE91E63, 0xFF9800)
        val image = BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 160) for (y in 0 until 90) image.setRGB(x, y, colours[n % colours.size])
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
