package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject

import java.lang.reflect.InvocationTargetException

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

/**
 * Kotlin mirror of a JS-side observable state object. Each property is held in Compose state, so
 * reads recompose, and each setter forwards the value to the matching "$name" JS object.
 */
open class Runtime: ObservableState {
    constructor(value: V8ValueObject) {
        bridge(value)
    }
    
    constructor() {
        // The JS observable is looked up by javaClass.simpleName, so a subclass registers under
        // its own name, not "Runtime".
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    companion object {
    }

    @Throws(JavetException::class)
    fun getNative(): RuntimeNative {
        // "self" on the JS object must hold an integer index into CoreRuntime.natives; any other
        // type makes the cast throw.
        return CoreRuntime.natives[(js["self"] as V8ValueInteger).value] as RuntimeNative
    }

    private var _platform by mutableStateOf("")
    private var _platform_os by mutableStateOf<String?>(null)
    private var _version by mutableStateOf("")
    private var _build by mutableStateOf("")
    private var _device_version by mutableStateOf("")
    private var _device_model by mutableStateOf("")
    /**
     * Arrays compare by reference in Compose state, so changing an element in place neither
     * recomposes nor reaches JS. Assign a new array instead.
     */
    private var _languages by mutableStateOf(arrayOf<String>())
    private var _country by mutableStateOf("")
    private var _debug by mutableStateOf(false)

    var platform: String
        get() = _platform
        // Pushes the value to the JS state unless locked, then mirrors it locally
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            // When locked holds true, JS is not updated and only the local Compose value changes.
            // A null from locked throws here.
            if (!locked.get()!!) {
                val js = this.js["\$platform"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            // The local value is set after the JS update, so if update throws, the old value
            // stays.
            _platform = v
        }

    var platform_os: String?
        get() = _platform_os
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$platform_os"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _platform_os = v
        }

    var version: String
        get() = _version
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$version"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _version = v
        }

    var build: String
        get() = _build
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$build"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _build = v
        }

    var device_version: String
        get() = _device_version
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$device_version"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _device_version = v
        }

    var device_model: String
        get() = _device_model
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$device_model"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _device_model = v
        }

    var languages: Array<String>
        get() = _languages
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$languages"] as V8ValueObject
                // Arrays go through JSON.parse on the JS side
                val jsonObject = js.v8Runtime.globalObject.get<V8ValueObject>("JSON")
                // The array is sent as JSON and parsed by JS into a real array. For example,
                // arrayOf("en", "fr") becomes ["en","fr"], and an empty array becomes [].
                js.invoke<V8Value>("update", jsonObject.invoke<V8Value>("parse", Json.encodeToString(v)))
            }
            _languages = v
        }

    var country: String
        get() = _country
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$country"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _country = v
        }

    var debug: Boolean
        get() = _debug
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$debug"] as V8ValueObject
                // Booleans are passed as a V8 boolean, not a string.
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueBoolean(v))
            }
            _debug = v
        }

    /**
     * This method shares a name with the debug property but calls the native side and returns its
     * result.
     */
    fun debug(msg: String): String {
        return (getNative()::debug)(msg)
    }

    fun rust(): String {
        return (getNative()::rust)()
    }
}
