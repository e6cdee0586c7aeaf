/*
 * Bridges a JavaScript WebSocket object to an OkHttp WebSocket. connect opens the socket and
 * registers a listener for OkHttp's callbacks. Each callback relaunches its work on the
 * main-thread coroutine scope before it calls the inherited _onmessage, _onopen, _onclose or
 * _onerror hook. send and close use the lateinit socket, so connect must run first.
 */
package tv.dorromex.state

import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener

class WebSocketNative(value: V8ValueObject) : WebSocket(value), WebSocket.Native {
        /**
         * Pings every 10 seconds to keep an idle connection open and to detect a dead peer;
         * connect, read and write each time out after 15 seconds.
         */
        private val client = OkHttpClient.Builder()
        .pingInterval(10, java.util.concurrent.TimeUnit.SECONDS)
        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .writeTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .build()
    val scope: CoroutineScope = MainScope()
    private lateinit var webSocket: okhttp3.WebSocket

    override fun connect(address: String) {
        val request = Request.Builder().url(address).build();

        val runtime = js.v8Runtime
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
                scope.launch {
                    _onmessage(runtime.createV8ValueObject().apply { set("data", text) })
                }
            }

            override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) {
                scope.launch {
                    _onopen()
                }
            }

            override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
                scope.launch {
                    _onclose(runtime.createV8ValueObject().apply { set("code", code); set("reason", reason) })
                }
            }

            override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: Response?) {
                scope.launch {
                    // Falls back to toString when the throwable has no localized message, so the
                    // error hook always gets a non-null string.
                    _onerror(t.localizedMessage ?: t.toString())
                }
            }
        })
    }

    override fun close(code: Double?, message: String?) {
        // A null code becomes 1000, the normal-closure code; a fractional code is truncated, so
        // 4000.9 closes with 4000.
        webSocket.close(code?.toInt() ?: 1000, message);
    }

    override fun send(message: String) {
        webSocket.send(message);
    }

    protected fun finalize() {
        println("WebSocket: deinit");
    }
}
