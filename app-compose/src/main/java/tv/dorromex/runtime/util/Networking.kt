/*
 * Runs HTTP calls on OkHttp from coroutines and turns each exchange into either a decoded value or
 * a NetworkingError. await bridges OkHttp's callback API to a suspend function and reads the whole
 * body before resuming. The two api overloads send a JSON payload and decode a 2xx body into the
 * caller's reified type with the shared json instance, while request returns the raw text together
 * with the Response. In every path, a non-2xx status becomes a NetworkingError carrying that
 * status, and a transport failure becomes a NetworkingError with code 0 and text from
 * improvedErrorMessage.
 */
package tv.dorromex.runtime.util

import com.google.firebase.Firebase
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.crashlytics.crashlytics
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http2.ConnectionShutdownException

/**
 * Shared by every call in this file through client.newCall, so replacing it changes the timeouts
 * and settings for all of them; each phase is limited to 15 seconds.
 */
var client: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .writeTimeout(15, TimeUnit.SECONDS)
    .readTimeout(15, TimeUnit.SECONDS)
    .build()


/**
 * Resumes only after the body is fully read, so callers get a CallResponse holding the Response
 * and its bytes in that order, which the api and request destructuring relies on.
 */
suspend fun Call.await(): CallResponse = suspendCancellableCoroutine { continuation ->
    this@await.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A cancelled call reports a failure that nobody is waiting for anymore
            if (continuation.isCancelled) {
                return
            }
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            val data = try {
                // A response with no body becomes an empty array, so decoding sees an empty string
                // instead of null.
                response.body?.bytes() ?: ByteArray(0)
            } catch (e: IOException) {
                // A failure while reading the body is reported to the caller the same way as a
                // transport failure.
                continuation.resumeWithException(e)
                return
            }
            continuation.resume(CallResponse(response, data))
        }
    })

    // Cancelling the waiting coroutine also cancels the HTTP call; anything cancel throws is
    // swallowed so this handler cannot throw.
    continuation.invokeOnCancellation {
        try {
            this@await.cancel()
        } catch (ex: Throwable) {
        }
    }
}

/**
 * Sends the fixed payload "{}" only for methods that allow a body, so a POST carries "{}" while a
 * GET carries no body, which OkHttp requires.
 */
suspend inline fun <reified R> api(
    method: String = "GET",
    url: String
): R {
    val payload = "{}"
    Firebase.crashlytics.log("http: $method $url")
    Log.networking.info { "http -> $method $url $payload" }
    val request = Request.Builder().apply {
        method(method, if (HttpMethod.permitsRequestBody(method)) payload.toRequestBody() else null)
        url(url)
    }.build()

    val result = runCatching { client.newCall(request).await() }

    // Codes 200 to 299 decode the text as R; any other code, 304 included, ends in a
    // NetworkingError.
    result.fold(onSuccess = { (response, data) ->
        val body = runCatching { data.decodeToString() }
        return when (response.code) {
            in 200..299 -> json.decodeFromString(body.getOrThrow())

            else -> {
                // Falls back to the generic text whenever the error body is not valid JSON for
                // Message.
                val message = try {
                    json.decodeFromString<Message>(body.getOrThrow()).message
                } catch (exception: Exception) {
                    "Unknown Networking Error"
                }
                Log.networking.info {
                    "http !! $method $url " + (body.getOrNull()
                        ?: "")
                }
                // If the bytes could not be turned into text, the exception message is logged in
                // place of the body.
                Firebase.crashlytics.log("http: error: ${response.code} $method $url " + body.getOrElse { it.localizedMessage })
                // The real HTTP status is passed on here, while code 0 is kept for failures where
                // no response arrived.
                throw NetworkingError(message, response.code)
            }
        }
    }, onFailure = { throwable ->
        Log.networking.info { "http !! $method $url ${throwable.localizedMessage}" }
        Firebase.crashlytics.log("http: error: $method $url ${throwable.localizedMessage}")
        throw NetworkingError(throwable.improvedErrorMessage(), 0)
    })
}

suspend inline fun <reified R, reified RR> api(
    method: String = "GET", url: String, body: R? = null
): RR {
    // A null body falls back to "{}". The payload is encoded with the default Json, while the
    // response is decoded with the shared json instance.
    val payload = if (body != null) {
        Json.encodeToString(body)
    } else "{}"
    Firebase.crashlytics.log("http: $method $url")
    Log.networking.info { "http -> $method $url $payload" }
    val request = Request.Builder().apply {
        method(method, if (HttpMethod.permitsRequestBody(method)) payload.toRequestBody() else null)
        url(url)
    }.build()

    val result = runCatching { client.newCall(request).await() }

    result.fold(onSuccess = { (response, data) ->
        val body = runCatching { data.decodeToString() }
        when (response.code) {
            in 200..299 -> return json.decodeFromString(body.getOrThrow())

            else -> {
                val message = try {
                    json.decodeFromString<Message>(body.getOrThrow()).message
                } catch (exception: Exception) {
                    "Unknown Networking Error"
                }
                Log.networking.info {
                    "http !! $method $url " + (body.getOrNull()
                        ?: "")
                }
                Firebase.crashlytics.log("http: error: ${response.code} $method $url " + body.getOrElse { it.localizedMessage })
                throw NetworkingError(message, response.code)
            }
        }
    }, onFailure = { throwable ->
        Log.networking.info { "http !! $method $url ${throwable.localizedMessage}" }
        Firebase.crashlytics.log("http: error: $method $url ${throwable.localizedMessage}")
        throw NetworkingError(throwable.improvedErrorMessage(), 0)
    })
}

/**
 * Sends the body string exactly as given, with no JSON encoding, and returns the text of a 2xx
 * body paired with its Response. Setting silent only skips the outgoing log line and the
 * transport-failure logs; the request line sent to Crashlytics and the logs for non-2xx responses
 * are still written.
 */
suspend inline fun request(
    method: String = "GET",
    url: String,
    body: String? = null,
    headers: Map<String, String> = emptyMap(),
    silent: Boolean = false
): Pair<String, Response> {
    Firebase.crashlytics.log("http: $method $url")
    if (!silent) Log.networking.info { "http -> $method $url $body" }

    val request = Request.Builder().apply {
        method(method, body?.toRequestBody())
        // header() replaces any earlier value with the same name, so each name in the map yields
        // one header.
        headers.forEach { (name, value) -> header(name, value) }
        url(url)
    }.build()

    val result = runCatching { client.newCall(request).await() }

    result.fold(onSuccess = { (response, data) ->
        val body = runCatching { data.decodeToString() }
        when (response.code) {
            in 200..299 -> return body.getOrThrow() to response
            else -> {
                val message = try {
                    json.decodeFromString<Message>(body.getOrThrow()).message
                } catch (exception: Exception) {
                    "Unknown Networking Error"
                }
                Log.networking.info { "http !! $method $url " + (body.getOrNull() ?: "") }
                // The raw bytes are decoded again here, so this Crashlytics line always carries
                // the body text.
                Firebase.crashlytics.log("http: error: ${response.code} $method $url ${data.decodeToString()}")
                throw NetworkingError(message, response.code)
            }
        }
    }, onFailure = { throwable ->
        if (!silent) {
            Log.networking.info { "http !! $method $url ${throwable.localizedMessage}" }
        }
        if (!silent) {
            Firebase.crashlytics.log("http: error: $method $url ${throwable.localizedMessage}")
        }
        throw NetworkingError(throwable.improvedErrorMessage(), 0)
    })
}

/**
 * Turns network exceptions into readable messages. The specific cases come before IOException
 * because they are subclasses of it: a SocketTimeoutException gives "Timeout…", not "Server is
 * unreachable…".
 */
fun Throwable.improvedErrorMessage(): String {
    val errorMessage = when (this) {
        is SocketTimeoutException -> "Timeout - Please check your internet connection"
        is UnknownHostException, is FirebaseNetworkException -> "Unable to make a connection. Please check your internet"
        is ConnectionShutdownException -> "Connection shutdown. Please check your internet"
        is IOException -> "Server is unreachable, please try again later."
        else -> this.localizedMessage ?: this.message ?: "Unknown Error Occurred ($this)"
    }

    // Logs the original throwable at error level every time this runs, so each transport failure
    // in api or request is logged here too.
    Log.networking.error(this) { errorMessage }

    return errorMessage
}
