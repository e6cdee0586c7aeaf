package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueBoolean
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.zip.DataFormatException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

/**
 * Observable platform, device and locale state, plus the companion registration that
 * exposes the native evaluate function to the script engine.
 */
open class Runtime : ObservableState() {
    private var _platform: String by mutableStateOf("")
    private var _platform_os: String? by mutableStateOf(null)

    private var _version: String by mutableStateOf("")
    private var _build: String by mutableStateOf("")
    private var _device_version: String by mutableStateOf("")
    private var _device_model: String by mutableStateOf("")

    /**
     * Compose compares arrays by reference, so assign a new array to notify observers; changing
     * elements in place goes unseen.
     */
    private var _languages: Array<String> by mutableStateOf(emptyArray())
    private var _country: String by mutableStateOf("")

    private var _debug: Boolean by mutableStateOf(false)

    interface Native {
        // Script evaluation can fail in the engine, in decryption or in decompression.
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
            // Arguments are read by position; fewer than three, or a value of another type, throws
            // instead of being converted.
            CoreRuntime.register("Runtime") { obj, jss ->
                val state = RuntimeNative::class.primaryConstructor!!.call(obj) as ObservableState
                // The id is bumped before storing, so the first registered object gets 1 and ids
                // are never reused here.
                CoreRuntime.nativesId += 1
                CoreRuntime.natives[CoreRuntime.nativesId] = state
                // The script object keeps only this numeric id under "self"; the native state is
                // found again through CoreRuntime.natives.
                obj.set("self", CoreRuntime.nativesId)
                val rt = state as RuntimeNative
                // Needs CoreRuntime.runtime to be set when this callback runs, or the !! throws.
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
