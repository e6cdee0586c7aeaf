/*
 * Keeps a WebSocket open to the development server's /ws endpoint while development mode is on.
 * Each message names a changed file: app.js reloads the runtime through CoreRuntime.initialize,
 * and extractors.js reloads the extractors. The refresh indicator shows for about 200 ms on every
 * message. A closed or failed socket is reopened after 5 seconds. webSocket being null marks "not
 * connected", and both init and onFailure check it to avoid starting a second connection.
 */
package tv.dorromex.runtime

import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import tv.dorromex.Application
import tv.dorromex.runtime.util.json
import tv.dorromex.state.sink

class HotReloadingMonitor : WebSocketListener()
{
    /**
     * The 15-second ping keeps an idle socket alive, and the timeouts bound connection, reads and
     * writes.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .pingInterval(15, TimeUnit.SECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private var webSocket: WebSocket? = null

    override fun onOpen(webSocket: WebSocket, response: Response)
    {
    }

    init
    {
        // Connects when the development setting observed through sink is true and no socket is
        // held.
        MainScope().sink({ Application.settings.development }) { if (it && webSocket == null) { println("Starting monitor"); start() } }
    }

    fun start()
    {
        // Uses the same host property and default as CoreRuntime, so the socket and app.js come
        // from the same server.
        val request: Request = Request.Builder()
            .url(System.getProperty("host.192.168.1.10", "http://192.168.1.10:8885") + "/ws")
            .build()
        webSocket = client.newWebSocket(request, this)
    }

    override fun onMessage(webSocket: WebSocket, text: String)
    {
        val reloadData = json.decodeFromString<ReloadData>(text)
        MainScope().launch {
            Application.application.refresh_indicator = true
            // Any other file name only flashes the indicator.
            if (reloadData.file == "app.js")
                CoreRuntime.initialize()
            if (reloadData.file == "extractors.js")
                Application.extractors.load()
            delay(200)
            Application.application.refresh_indicator = false
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String)
    {
        // After a clean close, waits 5 seconds, reinitializes the runtime and reconnects;
        // onFailure clears the socket and reconnects after 5 seconds.
        MainScope().launch {
            println("devserver: reconnecting")
            delay(5.seconds)
            CoreRuntime.initialize()
            start()
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?)
    {
        println("devserver: failure $t")
        MainScope().launch {
            // Cleared on the main thread. After the delay, the check skips reconnecting if
            // development was turned off or another start already set a socket.
            this@HotReloadingMonitor.webSocket = null
            delay(5.seconds)
            if (Application.settings.development && this@HotReloadingMonitor.webSocket == null)
                start()
        }
    }

    protected fun finalize()
    {
        println("finalize: WebSocket")
    }
}
