/*
 * Serves HTTP requests on the loopback interface by passing each one to a JavaScript handler and
 * turning its reply into a response. connect must run first: it starts the NanoHTTPD server and
 * sets address, which serve prepends to each request path. Each request body is read on the server
 * thread. The request object is then built and the handler awaited inside runBlocking on the main
 * coroutine context.
 */
package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.await

class HttpServerNative(value: V8ValueObject): HttpServer(value), HttpServer.Native {
    lateinit var server: NanoHTTPD

    override fun connect(port: Double) {
        // A port of 0 lets the system pick a free port, which is why address is read from
        // listeningPort after start.
        server = object: NanoHTTPD("127.0.0.1", port.toInt()) {
            // Responses are never gzip-compressed, even when the client accepts it.
            override fun useGzipWhenAccepted(r: Response?): Boolean {
                return false
            }

            override fun serve(session: IHTTPSession): Response? {
                try {
                    var body: ByteArray? = null
                    val contentLength = session.headers["content-length"]
                    if (contentLength != null) {
                        // A non-numeric header makes toInt throw, and like a negative count it
                        // ends in the 502 response below.
                        val count = contentLength.toInt()
                        if (count < 0) {
                            throw Exception("HTTPServer: invalid content-length $contentLength")
                        }
                        // The buffer grows with the bytes actually received
                        val buffer = ByteArrayOutputStream(minOf(count, 8192))
                        val chunk = ByteArray(8192)
                        // A single read may return fewer bytes than requested
                        var remaining = count
                        // If the stream ends early the loop stops, so a declared 10000 with only
                        // 6000 bytes sent yields a 6000-byte body.
                        while (remaining > 0) {
                            val read = session.inputStream.read(chunk, 0, minOf(chunk.size, remaining))
                            if (read < 0) break
                            buffer.write(chunk, 0, read)
                            remaining -= read
                        }
                        body = buffer.toByteArray()
                    }
                    var response: Response? = null

                    // The server thread waits here until the handler's promise settles.
                    runBlocking(MainScope().coroutineContext) {
                        val request = js.v8Runtime.createV8ValueObject()

                        request["method"] = session.method.name
                        request["url"] = address + session.uri
                        request["body"] = body

                        request["headers"] = session.headers

                        // The awaited result must be an object with an integer status and an
                        // optional body and headers.
                        val result = (send_onrequest(request) as V8ValueObject).await() as V8ValueObject
                        val status = Status(result.getInteger("status"))

                        val resultBody = result.get<V8Value>("body")
                        val stringBody = (resultBody as? V8ValueString)?.value
                        val array = (resultBody as? V8ValueArrayBuffer)?.toBytes() ?: (resultBody as? V8ValueTypedArray)?.toBytes()

                        if (stringBody != null) {
                            response = newFixedLengthResponse(status, null, stringBody)
                        }
                        else if (array != null) {
                            response = newFixedLengthResponse(status, null, array.inputStream(), array.size.toLong())
                        }
                        else if (result.has("body")) {
                            throw Exception("HTTPServer: expected body of type String, TypedArray, ArrayBuffer $resultBody")
                        }
                        else {
                            response = newFixedLengthResponse(status, null, null)
                        }

                        val headers = result.getObject<Map<String, String>>("headers")
                        (headers ?: mapOf()).forEach { (header, value) ->
                            response!!.addHeader(header.lowercase(), value)
                        }
                    }
                    return response
                } catch (error: Exception) {
                    CoreRuntime.log.error(error) { "HttpServer Error" }
                    // Any failure in reading, converting or awaiting becomes a plain-text 502
                    // carrying the exception message.
                    return newFixedLengthResponse(Status(502), "text/plain", error.localizedMessage)
                }
            }
        }
        // 5000 is the socket read timeout in milliseconds, and false keeps the server thread
        // non-daemon.
        server.start(5000, false)

        address = "http://localhost:${server.listeningPort}"
    }

    override fun close() {
        server.stop()
    }

    fun finalize() {
        println("HTTPServer: deinit")
    }
}
