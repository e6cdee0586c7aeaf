package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import java.lang.reflect.InvocationTargetException

import tv.dorromex.runtime.ObservableState

open class ExtractorState : ObservableState() {

    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Passes forced to the script as a JS boolean and returns a result that is never null or
     * undefined.
     */
    fun reload_continue_watching(forced: Boolean): V8Value {
        // js must hold a V8 object here; any other value makes this cast throw ClassCastException.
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
        return value
    }

    /**
     * Whatever the script's player_retry returns is discarded.
     */
    fun player_retry() {
        (js as V8ValueObject).invoke<V8Value>("player_retry")
    }
}
