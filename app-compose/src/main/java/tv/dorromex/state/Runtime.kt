/*
 * Mirrors the JS core's runtime facts (platform, version, build, device, languages, country, debug
 * flag) into Compose state and pushes local edits back to JS. Each value lives in a private
 * mutableStateOf field: bind() fills it from the JS store, and the public setter calls that
 * store's update before writing the field. The companion's register() hooks the JS "Runtime"
 * constructor, so a RuntimeNative is made for each JS instance and filed in CoreRuntime.natives
 * under a fresh id. That id is written to the JS object's "self" key, which getNative() reads
 * back, so register() must run before JS builds the object.
 */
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
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlin.text.Charsets
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.util.json
import kotlinx.serialization.decodeFromString
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.primitive.V8ValueBoolean
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.zip.DataFormatException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.reflect.full.primaryConstructor





open class Runtime: ObservableState {
    constructor(value: V8ValueObject?) {
        bridge(value)
    }
    
    /**
     * javaClass.simpleName is the runtime class's name, so a subclass built this way asks
     * CoreRuntime for an observable under its own name rather than "Runtime".
     */
    constructor() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    @Throws(JavetException::class)
    fun getNative(): RuntimeNative {
        // The id under "self" is the one register() wrote. If the key is not an integer, the first
        // cast throws ClassCastException. If no native is filed under that id, the null cast to
        // RuntimeNative throws.
        return CoreRuntime.natives[(js["self"] as V8ValueInteger).value] as RuntimeNative
    }

    /**
     * These are Compose state, so any composable that reads a public getter recomposes when bind()
     * or a setter writes the field. The initial values hold only until the JS store first reports.
     */
    private var _platform by mutableStateOf("")
    private var _platform_os by mutableStateOf<String?>(null)
    private var _version by mutableStateOf("")
    private var _build by mutableStateOf("")
    private var _device_version by mutableStateOf("")
    private var _device_model by mutableStateOf("")
    private var _languages by mutableStateOf(arrayOf<String>())
    private var _country by mutableStateOf("")
    private var _debug by mutableStateOf(false)

    /** Each field follows the JS store under its "$" key. */
    override fun bind(value: V8ValueObject) {
        bind<String>("\$platform") { _platform = this }
        bind<String?>("\$platform_os") { _platform_os = this }
        bind<String>("\$version") { _version = this }
        bind<String>("\$build") { _build = this }
        bind<String>("\$device_version") { _device_version = this }
        bind<String>("\$device_model") { _device_model = this }
        bind<String>("\$country") { _country = this }
        bind<Array<String>>("\$languages") { _languages = this }
        bind<Boolean>("\$debug") { _debug = this }
    }


    /**
     * Every setter below follows this pattern. The JS store is updated only while locked holds
     * false, but the local field is always written. So while locked, the Kotlin value can differ
     * from JS until the store reports again through bind().
     */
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
            if (!locked.get()!!) {
                val js = this.js["\$platform"] as V8ValueObject
                // The outer use closes the store handle and the inner use closes the created
                // string. The update call may return null, hence the ?.close() on its result; all
                // three are native V8 handles.
                js.use { js.v8Runtime.createV8ValueString(v).use { a -> js.invoke<V8Value>("update", a)?.close() } }
            }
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
                // The same string path as platform, fed the nullable value directly.
                js.use { js.v8Runtime.createV8ValueString(v).use { a -> js.invoke<V8Value>("update", a)?.close() } }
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
                js.use { js.v8Runtime.createV8ValueString(v).use { a -> js.invoke<V8Value>("update", a)?.close() } }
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
                js.use { js.v8Runtime.createV8ValueString(v).use { a -> js.invoke<V8Value>("update", a)?.close() } }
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
                js.use { js.v8Runtime.createV8ValueString(v).use { a -> js.invoke<V8Value>("update", a)?.close() } }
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
                js.use { js.v8Runtime.createV8ValueString(v).use { a -> js.invoke<V8Value>("update", a)?.close() } }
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
            // A Kotlin array has no direct V8 value here, so it is serialized and parsed. For
            // example, arrayOf("en", "fr") is encoded as the text ["en","fr"], turned into a JS
            // array by JSON.parse, and that array is passed to update.
            if (!locked.get()!!) {
                val js = this.js["\$languages"] as V8ValueObject
                // Arrays go through JSON.parse on the JS side
                val jsonObject = js.v8Runtime.globalObject.get<V8ValueObject>("JSON")
                // The JSON global is closed after parse, and the parsed array is closed after
                // update.
                js.use { jsonObject.use { it.invoke<V8Value>("parse", Json.encodeToString(v)) }.use { a -> js.invoke<V8Value>("update", a)?.close() } }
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
                js.use { js.v8Runtime.createV8ValueString(v).use { a -> js.invoke<V8Value>("update", a)?.close() } }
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
                // Only this setter builds a V8 boolean; the others build strings or parse JSON.
                js.use { js.v8Runtime.createV8ValueBoolean(v).use { a -> js.invoke<V8Value>("update", a)?.close() } }
            }
            _debug = v
        }


    /**
     * What the native side supplies for the JS evaluate function: it runs a named script given as
     * bytes, with a flag the JS side passes as "bundle". The declared exceptions include cipher,
     * key and inflate failures.
     */
    interface Native {
        @Throws(
            JavetException::class,
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            DataFormatException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class,
        )
        fun evaluate(
            file_name: String,
            script: ByteArray,
            bundle: Boolean,
        ): V8Value
    }

    companion object {
        @Throws(JavetException::class)
        fun register() {
            // The callback runs for each JS construction of "Runtime": obj is the JS instance and
            // jss is the object that receives the native functions. The native instance is built
            // reflectively from RuntimeNative's primary constructor with obj as its argument.
            CoreRuntime.register("Runtime") { obj, jss ->
                val state = RuntimeNative::class.primaryConstructor!!.call(obj) as ObservableState
                // The counter is bumped before use, so each native gets an id no earlier native
                // holds. For example, a counter at 4 becomes 5, the native is filed under 5, and
                // "self" is set to 5 for getNative().
                CoreRuntime.nativesId += 1
                CoreRuntime.natives[CoreRuntime.nativesId] = state
                obj.set("self", CoreRuntime.nativesId)
                val rt = state as RuntimeNative
                // Arguments are read by position as string, typed array and boolean. A call with
                // other types or fewer arguments fails its cast inside the callback. Whatever
                // V8Value evaluate returns is handed back to the JS caller as the call's result.
                jss.set("evaluate", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                        "fn",
                        JavetCallbackType.DirectCallNoThisAndResult,
                        // Forwards the script call (file name, script bytes, bundle flag) to the native side
                        IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                            rt.evaluate(
                                (args[0] as V8ValueString).value,
                                (args[1] as V8ValueTypedArray).toBytes(),
                                (args[2] as V8ValueBoolean).value,
                            )
                        }
                    )
                ))
            }
        }
    }
}
