/*
 * Keeps a player's visible, paused, controls and darken_controls_background flags and an optional
 * AppError in step between Compose state and a JavaScript state object run in V8 through Javet.
 * Each public getter reads a Compose backing field. Each setter first pushes the value into the
 * matching "$name" JS object through its "update" method, unless `locked` is set, and then stores
 * it locally. bind registers a bound "test" callback as each JS object's "sink", so values coming
 * from JavaScript write the backing fields directly and skip the setters. retry forwards to the JS
 * object's own "retry" function.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueBoolean
import com.caoccao.javet.values.reference.V8ValueObject

import java.lang.reflect.InvocationTargetException

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class PlayerViewModel : ObservableState {
    /**
     * Backing fields are Compose snapshot state, so composables reading the getters recompose on
     * change; both the setters and the JS sink callbacks write them.
     */
    private var _visible by mutableStateOf<Boolean>(false)
    private var _paused by mutableStateOf<Boolean>(false)
    private var _error by mutableStateOf<AppError?>(null)
    private var _controls by mutableStateOf<Boolean>(false)
    private var _darken_controls_background by mutableStateOf<Boolean>(false)

    /**
     * The JS side is created by CoreRuntime.construct_observable, keyed by this class's simple
     * name, and the resulting object is handed to bridge.
     */
    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    var visible: Boolean
        get() = _visible
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            // While locked is true the JS object is not updated and only the local field changes;
            // `!!` throws if locked holds null.
            if (!locked.get()!!) {
                js.get<V8ValueObject>("\$visible").use { obj ->
                    val runtime = obj.v8Runtime
                    // The V8 boolean and update's return value are both closed by use, so each
                    // call releases its handles.
                    runtime.createV8ValueBoolean(v).use { value ->
                        obj.invoke<V8Value>("update", value).use { }
                    }
                }
            }
            // The local write comes after the JS update, so if invoke throws, _visible keeps its
            // old value.
            _visible = v

        }

    var paused: Boolean
        get() = _paused
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            // Same guard and push-then-store order as visible.
            if (!locked.get()!!) {
                js.get<V8ValueObject>("\$paused").use { obj ->
                    val runtime = obj.v8Runtime
                    runtime.createV8ValueBoolean(v).use { value ->
                        obj.invoke<V8Value>("update", value).use { }
                    }
                }
            }
            _paused = v

        }

    var error: AppError?
        get() = _error
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            if (!locked.get()!!) {
                // Unlike the boolean setters, the error has to be turned into a JS value first.
                val obj = js.get<V8ValueObject>("\$error")
                val runtime = obj.v8Runtime
                // A null error becomes JS null. Otherwise the AppError is encoded with kotlinx
                // JSON and passed to the global JSON.parse, so JavaScript gets a plain object
                // rather than a JSON string.
                val value: V8Value = if (v == null) {
                    runtime.createV8ValueNull()
                } else Json.encodeToString<AppError?>(v).let({s: String -> runtime.getGlobalObject().use { g -> g.get<V8ValueObject>("JSON").use { j -> j.invoke<V8Value>("parse", s)!! } } })
                // Closes the state object, the built value and update's result once the update
                // returns.
                obj.use { value.use { obj.invoke<V8Value>("update", it)?.close() } }
            }
            _error = v

        }

    var controls: Boolean
        get() = _controls
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            // Same guard and push-then-store order as visible.
            if (!locked.get()!!) {
                js.get<V8ValueObject>("\$controls").use { obj ->
                    val runtime = obj.v8Runtime
                    runtime.createV8ValueBoolean(v).use { value ->
                        obj.invoke<V8Value>("update", value).use { }
                    }
                }
            }
            _controls = v

        }

    var darken_controls_background: Boolean
        get() = _darken_controls_background
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            // Same guard and push-then-store order as visible.
            if (!locked.get()!!) {
                js.get<V8ValueObject>("\$darken_controls_background").use { obj ->
                    val runtime = obj.v8Runtime
                    runtime.createV8ValueBoolean(v).use { value ->
                        obj.invoke<V8Value>("update", value).use { }
                    }
                }
            }
            _darken_controls_background = v

        }

    @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun retry() {
        val js = js
        // Calls the JS object's retry with no arguments.
        js.invoke<V8Value>("retry", *emptyArray<V8Value>())
    }

    /**
     * Wraps a JS object that already exists instead of asking CoreRuntime to build one.
     */
    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
    override fun bind(value: V8ValueObject): Unit {
        // Each JS-side state gets a bound "test" function as its sink for value changes
        var channel = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        // Javet binds the @V8Function method so that channel.test in JavaScript calls this Kotlin
        // method.
        channel.bind(object : Any() {
        @V8Function
        @Throws(JavetException::class)
        fun test(v: V8Value) {
            // The cast assumes JS always emits booleans; any other value throws ClassCastException
            // inside the callback.
            _visible = (v as V8ValueBoolean).value
        }
        })
        // A clone of the bound function is passed, so the sink holds its own handle to it.
        js.get<V8ValueObject>("\$visible")!!.invoke<V8Value>("sink", channel.get<V8ValueObject>("test").toClone<V8Value>())

        // The channel variable is reused, but each state gets a fresh object and binding.
        channel = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        channel.bind(object : Any() {
        @V8Function
        @Throws(JavetException::class)
        fun test(v: V8Value) {
            _paused = (v as V8ValueBoolean).value
        }
        })
        js.get<V8ValueObject>("\$paused")!!.invoke<V8Value>("sink", channel.get<V8ValueObject>("test").toClone<V8Value>())

        channel = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        channel.bind(object : Any() {
        @V8Function
        @Throws(JavetException::class)
        fun test(v: V8Value) {
            // Null or undefined clears the error. An object uses its message property, so
            // {message: "timeout"} becomes AppError("timeout"). Anything else, or an object
            // without a message, falls back to toString.
            _error = if (v.isNullOrUndefined) null else AppError((v as? V8ValueObject)?.getString("message") ?: v.toString())
        }
        })
        js.get<V8ValueObject>("\$error")!!.invoke<V8Value>("sink", channel.get<V8ValueObject>("test").toClone<V8Value>())

        channel = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        channel.bind(object : Any() {
        @V8Function
        @Throws(JavetException::class)
        fun test(v: V8Value) {
            // Same boolean sink pattern as visible.
            _controls = (v as V8ValueBoolean).value
        }
        })
        js.get<V8ValueObject>("\$controls")!!.invoke<V8Value>("sink", channel.get<V8ValueObject>("test").toClone<V8Value>())

        channel = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        channel.bind(object : Any() {
        @V8Function
        @Throws(JavetException::class)
        fun test(v: V8Value) {
            // Same boolean sink pattern as visible.
            _darken_controls_background = (v as V8ValueBoolean).value
        }
        })
        js.get<V8ValueObject>("\$darken_controls_background")!!.invoke<V8Value>("sink", channel.get<V8ValueObject>("test").toClone<V8Value>())
    }

}
