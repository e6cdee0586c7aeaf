package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.ObservableState

class VoiceState : ObservableState() {
    // Pushes the new value to the JS-side "$camera" store unless the state is locked,
    // then stores it locally either way
    @Throws(JavetException::class)
    fun setCamera(v: Boolean) {
        // A null lock value throws NullPointerException here, before either the JS store or the
        // local value changes.
        if (!locked.get()!!) {
            // Throws ClassCastException if "$camera" is not a JS object.
            val cameraStore = js.get<V8Value>("\$camera") as V8ValueObject
            cameraStore.invoke<V8Value>("update", cameraStore.v8Runtime.createV8ValueBoolean(v))
        }
        set_camera(v)
    }

    @Throws(JavetException::class)
    fun unmute_camera_not_premium() {
        (js as V8ValueObject).invoke<V8Value>("unmute_camera_not_premium")
    }
}
