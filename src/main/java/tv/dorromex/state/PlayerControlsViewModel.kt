package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import java.lang.reflect.InvocationTargetException

import kotlin.text.Charsets

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Exposes Compose-observable properties that mirror a JS observable object. Writes to a property
 * are sent to its JS counterpart unless the state is locked.
 */
open class PlayerControlsViewModel: ObservableState {
    constructor(value: V8ValueObject) {
        bridge(value)
    }
    constructor() {
        // The simple name of the runtime class is used, so a subclass asks for a JS object under
        // its own name rather than this one.
        CoreRuntime.construct_observable(this::class.java.simpleName) { js ->
            bridge(js)
        }
    }

    /**
     * Backing field held in Compose state so that reading controls in a composable triggers
     * recomposition when it changes.
     */
    private var _controls by mutableStateOf(false)
    var controls: Boolean
        get() { return _controls }
        /**
         * Declared so Java callers see the checked exceptions that the JS bridge and reflection
         * can raise.
         */
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
            NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            // Forward the new value to the JS observable unless the state is locked
            if (!locked.get()!!) {
                // The JS object stores each observable under the property name prefixed with "$".
                // The cast below throws if that entry is not an object.
                val value: V8Value = js.get("\$controls")
                val o = value as V8ValueObject
                val v8Runtime: V8Runtime = o.v8Runtime
                // Convert the value to its JS form
                val arg: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else when (Boolean::class) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> v as V8Value
                    V8ValueObject::class -> v as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(v as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(v)
                    Int::class -> v8Runtime.createV8ValueInteger(v as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(v as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((v as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(v))!!
                }
                // If this call throws, the assignment at the end is never reached, so the Kotlin
                // value keeps its old state.
                val result: V8Value = o.invoke("update", arg)
                // Map the JS result back to the Kotlin result type
                when (Unit::class) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (result.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(result as V8ValueObject)
                            println("Created instance $instance")
                            instance as Unit
                        } else when (Unit::class) {
                            String::class -> result.asString() as Unit
                            Boolean::class -> result.asBoolean() as Unit
                            Int::class -> result.asInt() as Unit
                            Double::class -> result.asDouble() as Unit
                            Float::class -> (result as V8ValueDouble).value.toFloat() as Unit
                            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                            V8ValueObject::class -> (result as V8ValueObject) as Unit
                            V8Value::class -> result as Unit
                            AppError::class -> AppError(
                                (result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
                            else -> {
                                if (result.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                }
                                json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
            }
            // This runs whether or not the state is locked, so a locked write changes only the
            // Kotlin side.
            _controls = v
        }
    private var _show_play by mutableStateOf(false)
    val show_play: Boolean
        get() { return _show_play }
    private var _show_pause by mutableStateOf(false)
    private var _show_foward_backward by mutableStateOf(false)
    private var _show_buttons by mutableStateOf(false)
    private var _next by mutableStateOf(false)
    private var _playlist by mutableStateOf(false)
    private var _scrub_view by mutableStateOf(PlayerScrubViewModel(null))
}
