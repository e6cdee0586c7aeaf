// Stand-in for the Compose app's development server (192.168.1.10:8885 in CoreRuntime and
// HotReloadingMonitor): POST /echo is the remote console (each line is printed here), /ws sends hot
// reload notifications ReloadData {"file": ...} to the app, triggered by POST /reload?file=app.js
// (or extractors.js); GET /app.js is the JS core as the developer has it: the *.js files of [js]
// joined in name order, as tools/bundle.py joins them, in plain text.
package stubs.compose

import fi.iki.elonen.NanoWSD
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

class DevServer(port: Int, var js: java.io.File) : NanoWSD("127.0.0.1", port) {
    private val clients = CopyOnWriteArraySet<WebSocket>()
    val console = java.util.concurrent.CopyOnWriteArrayList<String>()

    val base get() = "http://127.0.0.1:$listeningPort"

    fun begin(): DevServer {
        start(0, false)
        return this
    }

    override fun openWebSocket(handshake: IHTTPSession): WebSocket = object : WebSocket(handshake) {
        override fun onOpen() { clients.add(this) }
        override fun onClose(code: WebSocketFrame.CloseCode?, reason: String?, initiatedByRemote: Boolean) { clients.remove(this) }
        override fun onMessage(frame: WebSocketFrame) {}
        override fun onPong(frame: WebSocketFrame) {}
        override fun onException(e: IOException) { clients.remove(this) }
    }

    /** Tells every connected app that [file] changed. */
    fun reload(file: String) {
        val text = buildJsonObject { put("file", file) }.toString()
        for (client in clients) try { client.send(text) } catch (e: IOException) { clients.remove(client) }
    }

    override fun serveHttp(session: IHTTPSession): Response {
        val length = session.headers["content-length"]?.toIntOrNull() ?: 0
        val body = if (length > 0) session.inputStream.readNBytes(length).decodeToString() else ""
        return when (session.uri) {
            "/echo" -> { console.add(body); println("js: $body"); newFixedLengthResponse("") }
            "/app.js" -> newFixedLengthResponse(Response.Status.OK, "application/javascript",
                js.listFiles { f -> f.name.endsWith(".js") }!!.sortedBy { it.name }.joinToString("") { "// " + it.name + "\n" + it.readText() + "\n" })
            "/reload" -> { reload(session.parameters["file"]?.firstOrNull() ?: "app.js"); newFixedLengthResponse("") }
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found")
        }
    }
}
