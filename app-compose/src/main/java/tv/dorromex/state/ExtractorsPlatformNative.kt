/*
 * Implements the Android side of the extractor platform: the call classes registered in
 * ExtractorsPlatform forward JS calls to these methods. Plain methods return strings or V8 values
 * directly. The cookie and storage methods get JS resolve and reject functions and settle them
 * through settle. DRM session methods return JS promises that promise completes later on the main
 * coroutine scope. An RSA key pair is read from, or first written to, a file in the app's files
 * directory, and both the public-key method and the decrypt method use it.
 */
package tv.dorromex.state

import android.media.MediaCodecList
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueFunction
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValuePromise
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import tv.dorromex.Application
import tv.dorromex.runtime.util.Tracking
import tv.dorromex.runtime.util.json
import java.io.File
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * What the extractor scripts need from the device: its user agent and codecs, the web view's
 * cookies and storage, a cache file, an RSA key pair kept on the device, DRM crypto sessions and
 * system properties.
 */
@OptIn(ExperimentalEncodingApi::class)
class ExtractorsPlatformNative(value: V8ValueObject?) : ExtractorsPlatform(value), ExtractorsPlatform.Native {
    private val cache = File(Application.context.filesDir, "extractors_cache")
    private val keyFile = File(Application.context.filesDir, "extractors_rsa")

    /**
     * Built on first use. The file holds two lines: the Base64 X.509 public key, then the Base64
     * PKCS#8 private key. A file with fewer than two lines makes the destructuring below throw.
     */
    private val keyPair: KeyPair by lazy {
        val factory = KeyFactory.getInstance("RSA")
        if (keyFile.exists()) {
            val (public, private) = keyFile.readLines()
            KeyPair(
                factory.generatePublic(X509EncodedKeySpec(Base64.decode(public))),
                factory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(private))),
            )
        } else {
            // The new pair is saved before it is returned, so later loads give back the same
            // public key.
            KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().also {
                keyFile.writeText(Base64.encode(it.public.encoded) + "\n" + Base64.encode(it.private.encoded))
            }
        }
    }

    override fun useragent(): String = WebSettings.getDefaultUserAgent(Application.context)

    override fun video_codecs(): V8Value {
        // Only decoders are kept, and a MIME type offered by several codecs appears once. For
        // example, two decoders for "video/avc" give one entry.
        val types = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { !it.isEncoder }.flatMap { it.supportedTypes.toList() }
            .filter { it.startsWith("video/") }.distinct()
        // The list is encoded as a JSON array and passed through JS JSON.parse, so scripts get a
        // real array rather than a string.
        return parse(json.encodeToString(types))
    }

    /** No white-box crypto module is on this device. */
    override fun whitebox(): V8Value = js.v8Runtime.createV8ValueNull()

    override fun tracking(event_name: String, data: V8Value) {
        // Data that is not a JS object, such as undefined, gives null parameters.
        val parameters = (data as? V8ValueObject)?.let { json.decodeFromString<JsonObject>(it.toJsonString()) }
        Tracking.event(event_name, parameters)
    }

    override fun request_cookies(domain: String, resolve: V8Value, reject: V8Value) = settle(resolve, reject) {
        val cookies = CookieManager.getInstance().getCookie(domain)
        // JS receives null when the web view holds no cookies for the domain.
        if (cookies == null) js.v8Runtime.createV8ValueNull() else js.v8Runtime.createV8ValueString(cookies)
    }

    override fun clear_cookies(domain: String, resolve: V8Value, reject: V8Value) = settle(resolve, reject) {
        val manager = CookieManager.getInstance()
        // A cookie is removed by setting it again already expired.
        manager.getCookie(domain)?.split(";")?.map { it.substringBefore("=").trim() }?.forEach { name ->
            manager.setCookie(domain, "$name=; Max-Age=0")
        }
        // flush writes the expired cookies to persistent storage before resolve is called.
        manager.flush()
        js.v8Runtime.createV8ValueUndefined()
    }

    override fun clear_localstorage(domain: String, resolve: V8Value, reject: V8Value) = settle(resolve, reject) {
        WebStorage.getInstance().deleteOrigin(domain)
        js.v8Runtime.createV8ValueUndefined()
    }

    /**
     * Each call replaces the whole file. read_cache gives an empty string until the first write.
     */
    override fun write_cache(data: String) = cache.writeText(data)

    override fun read_cache(): String = if (cache.exists()) cache.readText() else ""

    override fun rsa_key_public_der(): String = Base64.encode(keyPair.public.encoded)

    override fun rsa_key_private_decrypt_pkcs1_oaep_padding(data_b64: String): String {
        // Decrypts data encrypted against rsa_key_public_der with OAEP, SHA-1 and MGF1. Both the
        // input and the output are Base64.
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
        cipher.init(Cipher.DECRYPT_MODE, keyPair.private)
        return Base64.encode(cipher.doFinal(Base64.decode(data_b64)))
    }

    override fun create_drm_crypto_session(uuid: String, cipher_algo: String, mac_algo: String): V8Value {
        val session = DrmCryptoSession(uuid, cipher_algo, mac_algo)
        val runtime = js.v8Runtime
        // Each call builds a new JS object whose functions all share one DrmCryptoSession. bind
        // exposes each @V8Function under its own name, and each of these returns a promise.
        val handle = runtime.createV8ValueObject()
        handle.bind(object : IJavetAnonymous {
            @V8Function fun key_request(init: String, mime_type: String, offline: Boolean): V8Value =
                promise { DrmKeyRequestPromise(runtime, it, session, init, mime_type, offline).run() }
            @V8Function fun encrypt(key_id: String, plaintext: String, iv: String): V8Value =
                promise { DrmEncryptPromise(runtime, it, session, key_id, plaintext, iv).run() }
            @V8Function fun sign(key_id: String, message: String): V8Value =
                promise { session.signPromise(runtime, it, key_id, message) }
            @V8Function fun remove_keys(): V8Value = promise { removeKeysPromise(runtime, it, session) }
            @V8Function fun restore_keys(keyset_id: String): V8Value = promise { restoreKeysPromise(runtime, it, session, keyset_id) }
        })
        return handle
    }

    /**
     * A missing property gives an empty string, so a caller cannot tell it apart from a property
     * set to empty.
     */
    override fun system_property(key: String): String = System.getProperty(key) ?: ""

    private fun promise(settle: suspend (V8ValuePromise) -> Unit): V8Value {
        // settle receives the resolver, but JS gets only its promise. settle runs on the main
        // scope after this method has returned, and each call launches in a new MainScope.
        val promise = js.v8Runtime.createV8ValuePromise()
        val result = promise.promise
        MainScope().launch { settle(promise) }
        return result
    }

    /**
     * The JSON object and the temporary string are closed after use, and the parsed result is left
     * open for the caller.
     */
    private fun parse(text: String): V8Value =
        js.v8Runtime.globalObject.get<V8ValueObject>("JSON").use { jsonObject ->
            js.v8Runtime.createV8ValueString(text).use { jsonObject.invoke<V8Value>("parse", it) }
        }

    /** Calls resolve with what [work] gives, or reject with its error message. */
    private fun settle(resolve: V8Value, reject: V8Value, work: () -> V8Value) {
        // An exception from work or from calling resolve goes to reject. The message falls back to
        // toString when the exception has none.
        try {
            (resolve as V8ValueFunction).callVoid(null, work())
        } catch (e: Exception) {
            (reject as V8ValueFunction).callVoid(null, js.v8Runtime.createV8ValueString(e.message ?: e.toString()))
        }
    }
}
