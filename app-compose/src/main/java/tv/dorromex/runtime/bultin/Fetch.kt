/*
 * Gives V8 scripts a fetch-style HTTP call built on OkHttp. fetch reads the method, cache, headers
 * and body from the optional config object, then returns a promise. Inside the promise it builds
 * the request, picks a client from the credentials field, runs the call, and wraps the result in a
 * FetchResponse bound to a new V8 object. The three shared clients differ only in cookie handling.
 * None follows redirects, so 3xx responses reach the script.
 */
package tv.dorromex.runtime.bultin

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.ConnectionSpec
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.promise
import tv.dorromex.runtime.util.await
import tv.dorromex.runtime.util.SharedCookieJar

/**
 * Allows modern and compatible TLS plus cleartext, so plain http URLs are not refused.
 */
private val specs = listOf(
    ConnectionSpec.MODERN_TLS,
    ConnectionSpec.COMPATIBLE_TLS,
    ConnectionSpec.CLEARTEXT
)

val clientWithCookies = OkHttpClient.Builder()
    .cookieJar(SharedCookieJar(false))
    .followRedirects(false)
    .connectionSpecs(specs)
    .connectTimeout(15, TimeUnit.SECONDS)
    .writeTimeout(15, TimeUnit.SECONDS)
    .readTimeout(15, TimeUnit.SECONDS)
    .build()

/**
 * Same as clientWithCookies except that its SharedCookieJar is built with true; fetch picks it
 * when the request already has a cookie header.
 */
val clientWithCookiesSkippingSendingCookies = OkHttpClient.Builder()
    .cookieJar(SharedCookieJar(true))
    .followRedirects(false)
    .connectionSpecs(specs)
    .connectTimeout(15, TimeUnit.SECONDS)
    .writeTimeout(15, TimeUnit.SECONDS)
    .readTimeout(15, TimeUnit.SECONDS)
    .build()

/**
 * Has no cookie jar and is used only when credentials is "omit".
 */
val clientWithoutCookies = OkHttpClient.Builder()
    .followRedirects(false)
    .connectionSpecs(specs)
    .connectTimeout(15, TimeUnit.SECONDS)
    .writeTimeout(15, TimeUnit.SECONDS)
    .readTimeout(15, TimeUnit.SECONDS)
    .build()

fun fetch(context: V8Runtime, url: String, config: V8ValueObject?): V8Value {
    val method = config?.getString("method") ?: "GET"
    
    val cacheStrategy = config?.getString("cache")
    
    val headers = (config?.getObject<Map<String, String>>("headers")) ?: emptyMap()
    
    // The body is read and its V8 value is closed before the promise is created, so the block uses
    // only Kotlin strings and bytes. A string sets bodyString, and an ArrayBuffer or typed array
    // sets bodyBytes. Any other type leaves both null.
    var bodyString: String?
    var bodyBytes: ByteArray?
    if (config?.has("body") == true) {
        val bodyValue = config.get<V8Value>("body")
        bodyString = (bodyValue as? V8ValueString)?.value
        bodyBytes = (bodyValue as? V8ValueArrayBuffer)?.toBytes()
            ?: (bodyValue as? V8ValueTypedArray)?.toBytes()
        bodyValue.close()
    } else {
        bodyString = null
        bodyBytes = null
    }
    
    val promise = context.promise {
        try {
            val headersBuilder = Headers.Builder()
            for ((key, value) in headers) {
                headersBuilder.add(key, value)
            }
            
            val builder = okhttp3.Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
            
            // Bytes take priority over a string. With no body, a method that requires one, such as
            // POST, gets an empty body, because OkHttp throws when such a method is given null.
            when {
                bodyBytes != null -> {
                    builder.method(method, RequestBody.create(null, bodyBytes))
                }
                
                bodyString != null -> {
                    builder.method(method, RequestBody.create(null, bodyString))
                }
                
                okhttp3.internal.http.HttpMethod.requiresRequestBody(method) -> {
                    builder.method(method, RequestBody.create(null, byteArrayOf()))
                }
                
                else -> builder.method(method, null)
            }
            
            if (cacheStrategy == "no-cache") {
                builder.cacheControl(CacheControl.FORCE_NETWORK)
            }
            
            val credentials = (config?.get<V8Value>("credentials") as? V8ValueString)?.value
            
            val httpClient = if (credentials == "omit") {
                clientWithoutCookies
            } else {
                // The Headers.Builder lookup ignores case, so "Cookie" and "cookie" both count.
                val hasCookieHeader = headersBuilder["cookie"] != null
                if (hasCookieHeader) clientWithCookiesSkippingSendingCookies else clientWithCookies
            }
            
            val call = httpClient.newCall(builder.build())
            // Destructures into the response and its body bytes, which FetchResponse keeps for
            // later reads.
            val (response, byteArray) = call.await()
            
            val obj = context.createV8ValueObject().apply {
                bind(FetchResponse(context, response, byteArray))
            }
            
            return@promise obj
        } catch (ex: Exception) {
            CoreRuntime.log.error(ex) { "Unable to fetch $url" }
            throw ex
        }
    }
    
    return promise
}
