package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class AppState : ObservableState {
    constructor(value: V8ValueObject) : super() {
        bridge(value)
    }

    // Creates the JS-side observable and bridges to it once it exists
    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { jsObj ->
            bridge(jsObj)
        }
    }

    // Backing state for Compose recomposition
    private var _picture_in_picture by mutableStateOf(false)
    private var _firebase_user by mutableStateOf<String?>(null)

    // Backing state for Compose recomposition
    private var _refresh_indicator by mutableStateOf(false)

    // Backing state for Compose recomposition
    private var _initialized by mutableStateOf(false)

    // Backing state for Compose recomposition
    private var _post_initialized_party_id by mutableStateOf<String?>(null)

    // Backing state for Compose recomposition
    private var _initialized_error by mutableStateOf<String?>(null)

    // Backing state for Compose recomposition
    private var _uid by mutableStateOf("")

    // Backing state for Compose recomposition
    private var _fcm by mutableStateOf<String?>(null)

    // Backing state for Compose recomposition
    private var _controls by mutableStateOf(true)

    // Backing state for Compose recomposition
    private var _is_backgrounded by mutableStateOf(false)

    // Native peer with type narrowing
    val native: AppStateNative
        get() {
            // "self" holds an integer index into CoreRuntime.natives, which is where the native
            // peer is looked up.
            val self = js.get<V8Value>("self") as V8ValueInteger
            return CoreRuntime.natives[self.value] as AppStateNative
        }

    var picture_in_picture: Boolean
        get() = _picture_in_picture
        set(v) {
            // When locked is set, only the Compose copy changes and the JS observable is left
            // untouched; the backing field is written in both cases, after any JS update has
            // returned.
            if (!locked.get()!!) {
                val state = js.get<V8Value>("\$picture_in_picture")
                val update = state as V8ValueObject
                val result = update.invoke<V8Value>("update", toJsValue(v, update.v8Runtime))
                fromJsValue<Unit>(result)
            }
            _picture_in_picture = v
        }

    val firebase_user: String?
        get() = _firebase_user

    // Converts a Kotlin value into its JS representation
    private inline fun <reified T> toJsValue(value: T, runtime: V8Runtime): V8Value {
        // Only direct subclasses of ObservableState match here; they are passed as their bridged
        // JS object, not serialized.
        if (T::class.java.superclass == ObservableState::class.java) {
            return (value as ObservableState).js
        }
        return when (T::class) {
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> value as V8Value
            V8ValueObject::class -> value as V8ValueObject
            String::class -> runtime.createV8ValueString(value as String)
            Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
            Int::class -> runtime.createV8ValueInteger(value as Int)
            Double::class -> runtime.createV8ValueDouble(value as Double)
            // JS numbers are doubles, so a Float is widened before crossing.
            Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON")
                .invoke<V8Value>("parse", Json.encodeToString(value))!!
        }
    }

    // Converts a JS result back into the requested Kotlin type
    private inline fun <reified R> fromJsValue(result: V8Value): R {
        // Any and Unit requests ignore the result entirely, even when it is null or undefined.
        when (R::class) {
            Any::class -> return Unit as R
            Unit::class -> return Unit as R
        }
        if (result.isNullOrUndefined) {
            return null as R
        }
        // The instance is built through its V8ValueObject constructor and then bridged to the
        // returned JS object.
        if (R::class.java.superclass == ObservableState::class.java) {
            val instance = R::class.java
                .getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            instance.bridge(result as V8ValueObject)
            println("Created instance $instance")
            return instance as R
        }
        return when (R::class) {
            String::class -> result.asString() as R
            Boolean::class -> result.asBoolean() as R
            Int::class -> result.asInt() as R
            Double::class -> result.asDouble() as R
            Float::class -> (result as V8ValueDouble).value.toFloat() as R
            // Strings become their UTF-8 bytes; ArrayBuffers and typed arrays give their raw
            // bytes; any other value yields null.
            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as R
            V8ValueObject::class -> result as V8ValueObject as R
            V8Value::class -> result as R
            // Uses the object's message property when present, otherwise the value's string form.
            AppError::class -> AppError(
                (result as? V8ValueObject)?.getString("message") ?: result.toString()
            ) as R
            else -> {
                if (result.isNullOrUndefined) {
                    return null as R
                }
                // Other types round-trip through V8's JSON text and are decoded with the shared
                // json configuration.
                json.decodeFromString<R>((result as V8ValueObject).toJsonString()!!)
            }
        }
    }
}
