/*
 * Mirrors a JavaScript extractor store into Compose snapshot state and exposes that store's
 * functions as Kotlin methods. Each bound field has a private backing property held in
 * mutableStateOf, so composables reading the public getters recompose when it changes. bind routes
 * values published by the JS object into those backing fields, while the setters send Kotlin-side
 * writes back through the JS store before storing them locally. Every method casts js to
 * V8ValueObject, turns its Kotlin arguments into V8 values, invokes the JS function of the same
 * name and converts the reply. The object therefore has to be bridged to its JS value, by one of
 * the constructors, before any setter or method that touches js is used.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.call
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KClass
import kotlin.text.Charsets
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.util.json




open class ExtractorState: ObservableState {
    /**
     * Backing state for services; it starts as an empty array until bind or the services setter
     * replaces it.
     */
    private var _services: Array<Service> by mutableStateOf(emptyArray())
    /**
     * Unlike the other setters, this one talks to the JS store directly instead of going through
     * update.
     */
    var services: Array<Service>
        get() = _services
        set(v) {
            // Unless updates are locked, push the new value to the JS-side state as parsed JSON
            if (!locked.get()!!) {
                // The store's "$services" property must be a JS object, because the cast throws
                // ClassCastException for anything else.
                val target = js.get<V8Value>("\$services") as V8ValueObject
                val runtime = target.v8Runtime
                // Passing the Kotlin array through JSON.parse hands the JS side real arrays and
                // objects rather than one JSON string. The handle to the global JSON object is
                // closed by use once parse returns.
                val jsValue: V8Value = (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject)
                    .use { it.invoke<V8Value>("parse", Json.encodeToString(v))!! }
                // The nested use blocks keep target and jsValue open while update runs, then close
                // both of them. The value that update returns is closed at once.
                target.use { jsValue.use { target.invoke<V8Value>("update", jsValue)?.close() } }
            }
            // The local field is written even while locked, so a locked write changes only the
            // Kotlin view. If the JS update throws, this line is never reached and the old value
            // stays.
            _services = v
        }

    /**
     * Read-only from Kotlin: only the "$alerts" binding ever writes it.
     */
    private var _alerts: Array<ServiceAlert> by mutableStateOf(emptyArray())
    val alerts: Array<ServiceAlert>
        get() = _alerts

    private var _test_items: Array<ListItem>? by mutableStateOf(null)

    private var _continue_watching: Array<Video> by mutableStateOf(emptyArray())

    private var _extracting: String? by mutableStateOf(null)

    private var _extractable: Extractable? by mutableStateOf(null)

    private var _extracting_video: Boolean by mutableStateOf(false)

    /**
     * No JS key is bound for the player, so only the player setter changes this field.
     */
    private var _player: ExoPlayer? by mutableStateOf(null)
    private var _player_error: String? by mutableStateOf(null)

    /** Each field follows the JS store under its "$" key. */
    override fun bind(value: V8ValueObject) {
        // Each callback writes the backing field directly rather than the public setter. A value
        // that arrives from JS is therefore not pushed back into the JS store.
        bind<Array<Service>>("\$services") { _services = this }
        bind<Array<ServiceAlert>>("\$alerts") { _alerts = this }
        bind<Array<ListItem>?>("\$test_items") { _test_items = this }
        bind<Array<Video>>("\$continue_watching") { _continue_watching = this }
        bind<String?>("\$extracting") { _extracting = this }
        bind<Extractable?>("\$extractable") { _extractable = this }
        bind<Boolean>("\$extracting_video") { _extracting_video = this }
        // There is no binding for _player, which matches the player setter never calling update.
        bind<String?>("\$player_error") { _player_error = this }
    }


    /**
     * Each of these setters passes the value to update under the same "$" key that bind listens
     * on, then stores whatever update returns.
     */
    var test_items: Array<ListItem>?
        get() = _test_items
        set(v) { _test_items = update("\$test_items", v) }
    var continue_watching: Array<Video>
        get() = _continue_watching
        set(v) { _continue_watching = update("\$continue_watching", v) }
    var extracting: String?
        get() = _extracting
        set(v) { _extracting = update("\$extracting", v) }
    var extractable: Extractable?
        get() = _extractable
        set(v) { _extractable = update("\$extractable", v) }
    var extracting_video: Boolean
        get() = _extracting_video
        set(v) { _extracting_video = update("\$extracting_video", v) }
    /** The player object stays on the Kotlin side. */
    var player: ExoPlayer?
        get() = _player
        set(v) { _player = v }
    var player_error: String?
        get() = _player_error
        set(v) { _player_error = update("\$player_error", v) }

    /** Opens a service or video url through the JS extractors. */
    fun extract(url: String) = js.call<Unit, String>("extract", url)
    /** Reports the playback position and duration, in seconds. */
    fun playback(position: Double, duration: Double) = js.call<Unit, Double, Double>("playback", position, duration)
    /**
     * The code argument may be null, and it is forwarded unchanged to the JS playback_error
     * function.
     */
    fun playback_error(message: String, code: Double?) = js.call<Unit, String, Double>("playback_error", message, code)
    /**
     * Returns the string the JS service_thumbnail function produces for the provider, or null.
     */
    fun service_thumbnail(provider: String?): String? = js.call<String?, String?>("service_thumbnail", provider)

    /**
     * Wraps an existing JS object: bridge attaches it as js before any bound value is read.
     */
    constructor(value: V8ValueObject?): super() {
        bridge(value)
    }

    constructor(): super() {
        // javaClass is the runtime class, so a subclass asks CoreRuntime to construct an
        // observable under its own simple name. The object that comes back is bridged in the
        // callback.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }


    /**
     * Invokes the JS load function with no arguments and returns the raw V8 reply.
     */
    fun load(): V8Value {
        val value = (js as V8ValueObject).invoke<V8Value>("load", *emptyArray<V8Value>())
        // The reply is converted according to resultType, which is fixed to V8Value::class here.
        val resultType: KClass<*> = V8Value::class
        // Converts the JS result into the Kotlin return type
        val result: Any? = if (resultType == Any::class) {
            Unit
        } else if (resultType == Unit::class) {
            Unit
        } else {
            // A JS null or undefined reply cannot become a non-null V8Value, so it raises
            // NullPointerException instead.
            if (value.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            }
            if (V8Value::class.java.superclass == ObservableState::class.java) {
                val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null) as ObservableState
                state.bridge(value as V8ValueObject)
                println("Created instance $state")
                state
            } else when (resultType) {
                String::class -> value.asString()
                Boolean::class -> value.asBoolean()
                Int::class -> value.asInt()
                Double::class -> value.asDouble()
                Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
                ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                    ?: (value as? V8ValueTypedArray)?.toBytes()
                V8ValueObject::class -> value as V8ValueObject
                // Trace: a non-null reply with resultType V8Value::class lands here and is
                // returned unchanged, still open.
                V8Value::class -> value
                AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                else -> {
                    if (value.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    }
                    val jsonString = (value as V8ValueObject).toJsonString()!!
                    json.decodeFromString(serializer<V8Value>(), jsonString)
                }
            }
        }
        return result as V8Value
    }

    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Converts a FairPlay SKD string into a content id by calling the JS function of the same
     * name.
     */
    fun fairplay_skd_to_content_id(skd: String): String? {
        val jsObject = js as V8ValueObject
        val v8Runtime: V8Runtime = jsObject.v8Runtime
        // With argumentType fixed to String::class, skd takes the createV8ValueString branch
        // below.
        val argumentType: KClass<*> = String::class
        // Converts the Kotlin argument into a JS value
        val argument: V8Value = if ((String::class.java.superclass as Class<*>?) == ObservableState::class.java) {
            (skd as ObservableState).js as V8Value
        } else when (argumentType) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> skd as V8Value
            V8ValueObject::class -> skd as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(skd)
            Boolean::class -> v8Runtime.createV8ValueBoolean(skd as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(skd as Int)
            Double::class -> v8Runtime.createV8ValueDouble(skd as Double)
            Float::class -> v8Runtime.createV8ValueDouble((skd as Float).toDouble())
            else -> {
                val encoded = Json.encodeToString(String.serializer(), skd)
                v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", encoded)!!
            }
        }
        // The JS function receives the single converted argument, and its reply is converted
        // according to resultType.
        val value = jsObject.invoke<V8Value>("fairplay_skd_to_content_id", argument)
        val resultType: KClass<*> = String::class
        // Converts the JS result into the Kotlin return type
        val result: Any? = if (resultType == Any::class) {
            Unit
        } else if (resultType == Unit::class) {
            Unit
        } else if (value.isNullOrUndefined()) {
            null
        } else if ((String::class.java.superclass as Class<*>?) == ObservableState::class.java) {
            val state = String::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            state.bridge(value as V8ValueObject)
            println("Created instance $state")
            state
        } else when (resultType) {
            // Trace: for any non-null reply, resultType String::class selects asString, so a JS
            // number 42 would come back as "42".
            String::class -> value.asString()
            Boolean::class -> value.asBoolean()
            Int::class -> value.asInt()
            Double::class -> value.asDouble()
            Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
            ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                ?: (value as? V8ValueTypedArray)?.toBytes()
            V8ValueObject::class -> value as V8ValueObject
            V8Value::class -> value
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
            else -> if (!value.isNullOrUndefined()) {
                val jsonString = (value as V8ValueObject).toJsonString()!!
                json.decodeFromString(String.serializer().nullable, jsonString)
            } else {
                null
            }
        }
        // The cast is to String?, which lets the null path above return normally.
        return result as String?
    }

    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Asks the JS side to reload the continue-watching list. Passing true as forced becomes a JS
     * boolean argument.
     */
    fun reload_continue_watching(forced: Boolean): V8Value {
        val jsObject = js as V8ValueObject
        val v8Runtime = jsObject.v8Runtime
        val value = jsObject.invoke<V8Value>(
            "reload_continue_watching",
            v8Runtime.createV8ValueBoolean(forced)
        )
        // A null or undefined result cannot be returned as a non-null V8Value
        if (value.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        // The returned V8 value is handed to the caller unclosed.
        return value
    }

    /**
     * Invokes the JS player_retry function with no arguments, and its reply is not used.
     */
    fun player_retry() {
        (js as V8ValueObject).invoke<V8Value>("player_retry", *emptyArray<V8Value>())
    }


// Calls the script's service_login with the provider and converts the reply.
@Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
    NoSuchMethodException::class, InvocationTargetException::class)
fun service_login (provider: String): V8Value {
    // The single provider argument is boxed into an Any? array, so the same type dispatch used for
    // every argument can convert it.
    val arguments = arrayOf<Any?>(
        provider
    )
    val v8ObjectThis = this.js as V8ValueObject
    // Each argument is mapped by its runtime type: a JS-backed state passes its js object, Unit
    // becomes undefined, and primitives become the matching V8 primitive. Here provider is a
    // String, so it becomes a V8 string.
    val v8Values = arguments.map { arg ->
        when (arg) {
            is ObservableState -> arg.js as V8Value
            is Unit -> v8ObjectThis.v8Runtime.createV8ValueUndefined() as V8Value
            is V8Value -> arg
            is V8ValueObject -> arg
            is String -> v8ObjectThis.v8Runtime.createV8ValueString(arg) as V8Value
            is Boolean -> v8ObjectThis.v8Runtime.createV8ValueBoolean(arg) as V8Value
            is Int -> v8ObjectThis.v8Runtime.createV8ValueInteger(arg) as V8Value
            is Double -> v8ObjectThis.v8Runtime.createV8ValueDouble(arg) as V8Value
            is Float -> v8ObjectThis.v8Runtime.createV8ValueDouble(arg.toDouble()) as V8Value
            else -> {
                // Any other type is encoded to JSON by kotlinx.serialization and parsed by the JS
                // JSON global into a plain JS value.
                v8ObjectThis.v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(arg))
            }
        }
    }.toTypedArray()
    // The converted values are spread as the arguments of the JS service_login call.
    val result = v8ObjectThis.invoke<V8Value>("service_login", *v8Values)
    // The target type is fixed to V8Value::class, so the else branch is the one taken.
    return when(V8Value::class) {
        Any::class -> Unit as V8Value
        Unit::class -> Unit as V8Value
        else -> {
            val result = when {
                // A JS null or undefined reply raises NullPointerException because the declared
                // return type is non-null.
                result.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                else -> when {
                    V8Value::class.java.superclass == ObservableState::class.java -> {
                        val instance = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        instance as V8Value
                    }
                    else -> result
                }
            }
            when(V8Value::class) {
                // Primitive types
                String::class -> result.asString() as V8Value
                Boolean::class -> result.asBoolean() as V8Value
                Int::class -> result.asInt() as V8Value
                Double::class -> result.asDouble() as V8Value
                Float::class -> (result as V8ValueDouble).value.toFloat() as V8Value
                ByteArray::class -> {
                    ((result as? V8ValueString)?.value?.toByteArray()
                        ?: (result as? V8ValueArrayBuffer)?.toBytes()
                        ?: (result as? V8ValueTypedArray)?.toBytes()) as V8Value
                }
                // Special types
                V8ValueObject::class -> result as V8ValueObject
                // Trace: with the target type V8Value::class, the reply reaches this branch and is
                // returned as the same JS handle.
                V8Value::class -> result as V8Value
                // Special class
                AppError::class -> {
                    AppError(
                        when(result) {
                            is V8ValueObject -> result
                            else -> null
                        }?.getString("message") ?: result.toString()
                    ) as V8Value
                }
                // General cases
                else -> with(json) {
                    if (result.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    }
                    this.decodeFromString(
                        this.serializersModule.serializer<V8Value>(),
                        (result as V8ValueObject).toJsonString()
                    )
                }
            }
        }
    }
}
// Calls the script's service_logout with the provider and converts the reply.
@Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
    NoSuchMethodException::class, InvocationTargetException::class)
/**
 * Follows the same conversion path as service_login: provider becomes a V8 string, and a null or
 * undefined reply throws.
 */
fun service_logout (provider: String): V8Value {
    val arguments = arrayOf<Any?>(
        provider
    )
    val v8ObjectThis = this.js as V8ValueObject
    val v8Values = arguments.map { arg ->
        when (arg) {
            is ObservableState -> arg.js as V8Value
            is Unit -> v8ObjectThis.v8Runtime.createV8ValueUndefined() as V8Value
            is V8Value -> arg
            is V8ValueObject -> arg
            is String -> v8ObjectThis.v8Runtime.createV8ValueString(arg) as V8Value
            is Boolean -> v8ObjectThis.v8Runtime.createV8ValueBoolean(arg) as V8Value
            is Int -> v8ObjectThis.v8Runtime.createV8ValueInteger(arg) as V8Value
            is Double -> v8ObjectThis.v8Runtime.createV8ValueDouble(arg) as V8Value
            is Float -> v8ObjectThis.v8Runtime.createV8ValueDouble(arg.toDouble()) as V8Value
            else -> {
                v8ObjectThis.v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(arg))
            }
        }
    }.toTypedArray()
    // The reply of the JS service_logout function goes through the same type dispatch, which for
    // V8Value::class returns it unchanged.
    val result = v8ObjectThis.invoke<V8Value>("service_logout", *v8Values)
    return when(V8Value::class) {
        Any::class -> Unit as V8Value
        Unit::class -> Unit as V8Value
        else -> {
            val result = when {
                // The declared return type is non-null, so a missing reply ends in
                // NullPointerException here.
                result.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                else -> when {
                    V8Value::class.java.superclass == ObservableState::class.java -> {
                        val instance = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        instance as V8Value
                    }
                    else -> result
                }
            }
            when(V8Value::class) {
                // Primitive types
                String::class -> result.asString() as V8Value
                Boolean::class -> result.asBoolean() as V8Value
                Int::class -> result.asInt() as V8Value
                Double::class -> result.asDouble() as V8Value
                Float::class -> (result as V8ValueDouble).value.toFloat() as V8Value
                ByteArray::class -> {
                    ((result as? V8ValueString)?.value?.toByteArray()
                        ?: (result as? V8ValueArrayBuffer)?.toBytes()
                        ?: (result as? V8ValueTypedArray)?.toBytes()) as V8Value
                }
                // Special types
                V8ValueObject::class -> result as V8ValueObject
                V8Value::class -> result as V8Value
                // Special class
                AppError::class -> {
                    AppError(
                        when(result) {
                            is V8ValueObject -> result
                            else -> null
                        }?.getString("message") ?: result.toString()
                    ) as V8Value
                }
                // General cases
                else -> with(json) {
                    if (result.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    }
                    this.decodeFromString(
                        this.serializersModule.serializer<V8Value>(),
                        (result as V8ValueObject).toJsonString()
                    )
                }
            }
        }
    }
}
}
