package tv.dorromex.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.Function
import tv.dorromex.runtime.ObservableState

/**
 * Holds voice-session state for the UI; each field is backed by a Compose MutableState, so
 * composables that read it recompose when it changes.
 */
class VoiceState() : ObservableState() {
    /**
     * Reads and writes go through the delegate's value, so Compose tracks every access to the
     * private property below.
     */
    private val _usersDelegate: MutableState<Map<String, VoiceUser>> = mutableStateOf(emptyMap())
    private var _users: Map<String, VoiceUser>
        get() = _usersDelegate.value
        set(value) { _usersDelegate.value = value }
    private val _connectingDelegate: MutableState<Boolean> = mutableStateOf(false)
    private var _connecting: Boolean
        get() = _connectingDelegate.value
        set(value) { _connectingDelegate.value = value }
    private val _errorDelegate: MutableState<AppError?> = mutableStateOf(null)
    private var _error: AppError?
        get() = _errorDelegate.value
        set(value) { _errorDelegate.value = value }
    private val _voiceDelegate: MutableState<Voice?> = mutableStateOf(null)
    private var _voice: Voice?
        get() = _voiceDelegate.value
        set(value) { _voiceDelegate.value = value }
    private val _microphoneDelegate: MutableState<Boolean> = mutableStateOf(false)
    private var _microphone: Boolean
        get() = _microphoneDelegate.value
        set(value) { _microphoneDelegate.value = value }
    private val _cameraDelegate: MutableState<Boolean> = mutableStateOf(false)
    private var _camera: Boolean
        get() = _cameraDelegate.value
        set(value) { _cameraDelegate.value = value }
    /**
     * Operations the platform implementation exposes to JS; the ones marked may throw
     * JavetException.
     */
    interface Native {
        @Throws(JavetException::class)
        fun connect(voice: Voice): Unit
        fun toggleMicrophone(): Unit
        @Throws(JavetException::class)
        fun toggleCamera(): Unit
        fun unmute(): Unit
        fun mute(): Unit
        @Throws(JavetException::class)
        fun muteCamera(): Unit
        @Throws(JavetException::class)
        fun unmuteCamera(): Unit
    }
    companion object {
        @Throws(JavetException::class)
        fun register() {
            // Runs once per JS state object: `state` gets the instance id, `ctor` gets the
            // callable methods.
            CoreRuntime.register("VoiceState") { state, ctor ->
                val obj = VoiceStateNative::class.primaryConstructor!!.call(state) as ObservableState
                // The JS object keeps the id under which the native instance is stored
                CoreRuntime.nativesId++
                CoreRuntime.natives[CoreRuntime.nativesId] = obj
                state.set("self", CoreRuntime.nativesId)
                // This cast always succeeds, because obj was built from VoiceStateNative's own
                // constructor.
                val vsn = obj as VoiceStateNative
                // DirectCallNoThisAndResult passes no JS `this`, so each function reaches its
                // instance only through the captured vsn.
                ctor.set("connect", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, Function { voice: Voice -> vsn.connect(voice) })
                ))
                ctor.set("toggleMicrophone", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, Function { vsn.toggleMicrophone() })
                ))
                ctor.set("toggleCamera", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, Function { vsn.toggleCamera() })
                ))
                ctor.set("unmute", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, Function { vsn.unmute() })
                ))
                ctor.set("mute", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, Function { vsn.mute() })
                ))
                ctor.set("muteCamera", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, Function { vsn.muteCamera() })
                ))
                ctor.set("unmuteCamera", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, Function { vsn.unmuteCamera() })
                ))
            }
        }
    }
}
