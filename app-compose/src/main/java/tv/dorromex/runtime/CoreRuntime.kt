/*
 * Owns the single V8 runtime the app's UI logic runs in. start launches a loop that keeps asking
 * V8 to collect garbage, then calls initialize. initialize builds a fresh runtime with
 * initializedRuntime, loads the script from the development server or the bundled resource, and
 * publishes the result: error for failures, refreshed for each successful load, and initialized
 * for the first one. construct_observable and register connect Kotlin callers to constructors and
 * functions on the JS side; both need runtime and the observable containers that
 * initializedRuntime sets. CreateNative and GetNative link a JS object to a Kotlin object through
 * an integer id stored in its "self" property.
 */
package tv.dorromex.runtime

import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.full.primaryConstructor
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.enums.JavetPromiseRejectEvent
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.exceptions.JavetExecutionException
import com.caoccao.javet.interop.V8Host
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.interop.converters.JavetProxyConverter
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueFunction
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.time.Duration.Companion.seconds
import tv.dorromex.Application
import tv.dorromex.R
import tv.dorromex.runtime.util.Log
import tv.dorromex.runtime.util.Message
import tv.dorromex.runtime.util.NetworkingError
import tv.dorromex.runtime.util.await
import tv.dorromex.runtime.util.client
import tv.dorromex.runtime.util.improvedErrorMessage
import tv.dorromex.runtime.util.json
import tv.dorromex.state.registerNative

/**
 * Builds T from its primary constructor, which must take the JS object. It then gives T the next
 * id (the first call gets 1) and records that id on the object, so GetNative can find T again
 * later.
 */
inline fun <reified T : ObservableState> CoreRuntime.CreateNative(value: V8ValueObject): T
{
    val self = (T::class.primaryConstructor!!).call(value)
    nativesId += 1
    natives[nativesId] = self
    value.set("self", nativesId)
    return self
}

/**
 * Throws if "self" is missing or is not an integer, or if no entry exists for that id.
 */
inline fun <reified T : ObservableState> CoreRuntime.GetNative(value: V8ValueObject): T
{
    val self = value["self"] as V8ValueInteger
    return natives[self.value] as T
}

object CoreRuntime {
    var runtime: V8Runtime? = null
    var started = false

    val log: KLogger = KotlinLogging.logger("js")

    /**
     * A getter, so the system property is read again at every load; without the property, a fixed
     * default server is used.
     */
    val app_url: String get() = System.getProperty("host.192.168.1.10", "http://192.168.1.10:8885") + "/app.js" // the setting as it is at each load

    val remote_console_url: String = System.getProperty("host.192.168.1.10", "http://192.168.1.10:8885") + "/echo"

    val leakedObservables = mutableListOf<ObservableState>()

    /**
     * Filled by the script with constructors keyed by name; construct_observable looks them up
     * here.
     */
    var observables: V8ValueObject? = null
    var nativeObservables: V8ValueObject? = null

    /**
     * Never replaced, so it completes only on the first successful load; later complete calls do
     * nothing, and initialized callbacks registered afterwards run at once.
     */
    private var initialized = CompletableDeferred<Unit>()
    /**
     * Compose state, so UI reading it recomposes when a load fails or a retry clears it.
     */
    var error: Exception? by mutableStateOf(null)
    /**
     * Has no replay, so only collectors already subscribed see a given reload.
     */
    var refreshed = MutableSharedFlow<Unit>()

    val host: V8Host = V8Host.getV8Instance()

    /**
     * Maps ids handed out by CreateNative to their Kotlin objects; nativesId holds the last id
     * used.
     */
    var natives: MutableMap<Int, ObservableState> = mutableMapOf()
    var nativesId = 0

    fun start() {
        // Guarded so a second call cannot start a second GC loop or a second load.
        if (started) {
            println("Runtime already started (ignoring")
            return
        }
        started = true

        host.enableGCNotification()

        // Periodically ask V8 to collect garbage
        CoroutineScope(Dispatchers.IO).launch {
            // Every 5 seconds V8 is asked for a full collection; this does nothing while runtime
            // is null and never stops. The call runs on the main thread, where the runtime runs
            // its script: V8 takes no calls from two threads at once.
            while (true) {
                delay(5.seconds)
                withContext(Dispatchers.Main) {
                    runtime?.lowMemoryNotification()
                }
            }
        }

        initialize()
    }

    /**
     * Runs the callback once the runtime has finished initializing
     */
    fun initialized(cb: suspend () -> Unit) {
        // Suspends until the first successful load, then calls cb on the main dispatcher.
        MainScope().launch {
            initialized.await()
            cb()
        }
    }

    fun initialize() {
        // Cleared first, so a retry removes the previous failure before the new attempt.
        error = null
        MainScope().launch { try {
            log.warn { "Starting JSRuntime" }
            // In development (a hot reload, Try Again) the script is the development server's plain
            // app.js, loaded before the new runtime replaces the running one
            val development = Application.settings.development
            if (development) Application.application.initialized = false // loading meanwhile, not the home on the running (or failed) runtime
            // A non-2xx reply throws NetworkingError with the HTTP code; the generic catch below
            // stores it in error.
            val served = if (development) client.newCall(Request.Builder().url(app_url).build()).await()
                .also { if (!it.response.isSuccessful) throw NetworkingError("$app_url: ${it.response.code}", it.response.code) }.buffer else null
            val rt = initializedRuntime()

            // Load the bundled JS and evaluate it
            val jsCode = served ?: Application.context.resources.openRawResource(R.raw.bundle).use { it.readBytes() }
            rt.evaluate("app.js", jsCode, !development)

            // Emitted before initialized completes, so construct_observable bindings are rebuilt
            // on the new runtime at every load, reloads included.
            refreshed.emit(Unit)

            initialized.complete(Unit)
        } catch (e: JavetExecutionException) {
            // runtime is already the newly created runtime here, so the script's own onerror, if
            // it defined one, receives the error context.
            runtime?.let { rt -> if (rt.globalObject.has("onerror")) {
                rt.globalObject.invokeVoid("onerror", rt.createV8ValueObject().apply { set("error", e.scriptingError.context) })
            } }

            log.error { "Unable to start runtime" }
            log.error { e.scriptingError.stack }
            error = e
        } catch (e: Exception) {
            log.error(e) { "Unable to start runtime" }

            error = e
        } }
    }

    /**
     * Creates a runtime, sets up its global objects and functions, and returns it
     * without evaluating any JS
     */
    @Throws(JavetException::class)
    fun initializedRuntime(): V8Runtime {
        val rt = host.createV8Runtime<V8Runtime>()
        // Published before any script runs, because the callbacks below and register read
        // runtime!! while the script evaluates.
        runtime = rt
        // The proxy converter lets Kotlin objects passed to JS be used from JS as proxies.
        rt.converter = JavetProxyConverter()

        rt.setPromiseRejectCallback { event, prom, value ->
            if (event == JavetPromiseRejectEvent.PromiseRejectWithNoHandler) {
                rt.globalObject.invoke<V8Value>("onunhandledrejection", rt.createV8ValueObject().apply {
                    set("reason", value)
                    set("promise", prom)
                })
            }
        }

        // Each new runtime gets fresh containers, replacing those of the previous runtime.
        observables = rt.createV8ValueObject()
        nativeObservables = rt.createV8ValueObject()
        rt.globalObject.set("runtime_observables", observables)
        rt.globalObject.set("runtime_native_observables", nativeObservables)
        rt.globalObject.set("runtime_debug", false)
        // The JS core's host(name) reads its host settings (the system properties host.*) from here.
        rt.globalObject.set("runtime_hosts", System.getProperties().stringPropertyNames().filter { it.startsWith("host.") }.joinToString("\n") { "$it=${System.getProperty(it)}" })

        // JS calls runtime_remote_log(message). It returns undefined at once, and the POST runs
        // later on the main scope, so the script never waits on the network.
        rt.globalObject.set(
            "runtime_remote_log",
            rt.createV8ValueFunction(
                JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> { a ->
                    val current = runtime!!
                    val value = a[0]
                    // A missing, null or undefined argument throws, and the call fails on the JS
                    // side.
                    if (value == null || value.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                    }
                    val message = value.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                    // Forward the message to the remote console; failures are only printed
                    MainScope().launch { try {
                        val url = remote_console_url
                        val body: String? = message
                        val headers = mapOf("content-type" to "application/json")
                        Firebase.crashlytics.log("http: POST $url")
                        val builder = Request.Builder().method("POST", body?.toRequestBody())
                        builder.url(url)
                        for ((name, header) in headers) {
                            builder.header(name, header)
                        }
                        val method = "POST"
                        val quiet = true
                        // A thrown exception, such as a connection failure, is kept as a failure
                        // and does not escape.
                        val result = runCatching { client.newCall(builder.build()).await() }
                        val failure = result.exceptionOrNull()
                        if (failure == null) {
                            val (response, bytes) = result.getOrThrow()
                            val text = bytes.decodeToString()
                            // On success the pair is built and discarded; nothing is returned to
                            // JS.
                            if (response.code in 200..299) {
                                Pair(text, response)
                            } else {
                                var errorMessage = "Unknown Networking Error"
                                try {
                                    // The error text comes from a JSON body with a message field;
                                    // otherwise the default text stays.
                                    errorMessage = json.decodeFromString(Message.serializer(), text).message
                                } catch (e: Exception) {}
                                Log.networking.info { "$method $url failed: $text" }
                                Firebase.crashlytics.log("http: error: ${response.code} $method $url ${bytes.decodeToString()}")
                                throw NetworkingError(errorMessage, response.code)
                            }
                        } else {
                            // quiet is true, so neither logging branch runs; the failure becomes
                            // NetworkingError with code 0.
                            if (!quiet) {
                                Log.networking.info { "$method $url failed: $failure" }
                            }
                            if (!quiet) {
                                Firebase.crashlytics.log("http: error: $method $url ${failure.localizedMessage}")
                            }
                            throw NetworkingError(failure.improvedErrorMessage(), 0)
                        }
                    } catch (e: Exception) {
                        // Every error, HTTP or network, ends here and is only printed.
                        println(e)
                    } }
                    current.createV8ValueUndefined()
                })
            )
        )

        // Runs last, once runtime, observables and nativeObservables exist, because register
        // dereferences runtime and nativeObservables.
        registerNative()

        return rt
    }

    /**
     * If the runtime already exists, key's constructor is called at once with no arguments. Either
     * way, a collector is added that rebuilds and binds again after every load. Example: called
     * before start, nothing binds until the first load emits refreshed. Each call adds another
     * collector.
     */
    fun construct_observable(key: String, bind: (V8ValueObject)->Unit) {
        if (runtime != null) {
            val data = observables!!.get<V8ValueFunction>(key).callAsConstructor(null) as V8ValueObject
            bind(data)
        }

        MainScope().launch {
            // Rebuild the binding each time the bundle is re-evaluated
            refreshed.collect {
                println("update binding: $key")
                val data = observables!!.get<V8ValueFunction>(key).callAsConstructor(null) as V8ValueObject
                bind(data)
            }
        }
    }

    @Throws(JavetException::class)
    fun register(key: String, bind: (V8ValueObject, V8ValueObject) -> Unit) {
        // Installs under key a function the script calls with an object. That object must carry a
        // "native" object, or the cast throws; bind receives both, and JS gets true back.
        nativeObservables!!.set(key, runtime!!.createV8ValueFunction(
            JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> { a ->
                val rt = runtime!!
                val value = a[0]
                if (value == null || value.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.reference.V8ValueObject")
                }
                val obj = value as V8ValueObject
                val native = obj.get<V8Value>("native") as V8ValueObject
                bind(obj, native)
                rt.createV8ValueBoolean(true)
            })
        ))
    }
}
