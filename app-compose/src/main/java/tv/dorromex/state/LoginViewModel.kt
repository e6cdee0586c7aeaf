/*
 * Keeps three fields (login, error, finished) in step between Compose state and a JavaScript
 * object held in a Javet V8 runtime. A Kotlin write stores the value in Compose state and also
 * pushes it to the matching "$name" JS object through its update method. JS changes come back
 * through the sink callbacks registered in bind; these set the locked flag so the setter stores
 * the value without echoing it back to JS. The private toV8 and fromV8 helpers convert values in
 * each direction based on the reified Kotlin type, and fall back to JSON for other types.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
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

class LoginViewModel : ObservableState {
    /**
     * fromV8 calls this constructor reflectively with null, then bridges the real JS object
     * straight after.
     */
    constructor(value: V8ValueObject?) {
        bridge(value)
    }

    constructor() {
        // Hands the runtime this class's simple name and a callback that bridges whatever object
        // it supplies.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    private var _login: CookiesLogin? by mutableStateOf(null)
    var login: CookiesLogin?
        get() = _login
        set(v) {
            // When locked is true the value came from JS, so the update call is skipped to avoid
            // sending the change back to where it started.
            if (!locked.get()!!) {
                js.get<V8Value>("\$login").call<Unit, CookiesLogin?>("update", v)
            }
            // Compose state is written in both cases, so recomposition happens whether the change
            // began in Kotlin or in JS.
            _login = v
        }

    private var _error: AppError? by mutableStateOf(null)
    var error: AppError?
        get() = _error
        set(v) {
            if (!locked.get()!!) {
                js.get<V8Value>("\$error").call<Unit, AppError?>("update", v)
            }
            _error = v
        }

    private var _finished: Boolean by mutableStateOf(false)
    var finished: Boolean
        get() = _finished
        set(v) {
            if (!locked.get()!!) {
                js.get<V8Value>("\$finished").call<Unit, Boolean>("update", v)
            }
            _finished = v
        }

    fun retry() = js.call<V8Value>("retry")
    /**
     * The JS return value is converted to Boolean by fromV8.
     */
    fun navigated(url: String) = js.call<Boolean, String>("navigated", url)
    fun output(data: String) = js.call<Unit, String>("output", data)

    override fun bind(value: V8ValueObject) {
        sink("\$login", object {
            @V8Function
            fun test(jsValue: V8Value) {
                // Locking before the assignment makes the setter skip the JS update; the finally
                // block clears the lock even if the conversion throws.
                locked.set(true)
                try {
                    login = fromV8(jsValue)
                } finally {
                    locked.set(false)
                }
            }
        })
        sink("\$error", object {
            @V8Function
            fun test(jsValue: V8Value) {
                locked.set(true)
                try {
                    error = fromV8(jsValue)
                } finally {
                    locked.set(false)
                }
            }
        })
        sink("\$finished", object {
            @V8Function
            fun test(jsValue: V8Value) {
                locked.set(true)
                try {
                    finished = fromV8(jsValue)
                } finally {
                    locked.set(false)
                }
            }
        })
    }

    // Exposes the receiver's "test" function to JS and registers it as the sink of the named field.
    private fun sink(name: String, receiver: Any) {
        val holder = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        holder.bind(receiver)
        val test: V8ValueObject? = holder.get<V8ValueObject>("test").toClone()
        // The extracted test function is handed to the field's JS "sink" method, which then has a
        // way to call back into Kotlin.
        js.get<V8ValueObject>(name)!!.call<Unit, V8ValueObject?>("sink", test)
    }

    private inline fun <reified R> V8Value.call(name: String): R {
        val target = this as V8ValueObject
        val result: V8Value = target.invoke(name, *emptyArray<V8Value>())
        return fromV8(result)
    }

    private inline fun <reified R, reified A> V8Value.call(name: String, arg: A): R {
        val target = this as V8ValueObject
        // The single argument is converted using its reified static type A, not its runtime class.
        val result: V8Value = target.invoke(name, toV8(target.v8Runtime, arg))
        return fromV8(result)
    }

    // Converts a Kotlin value into its JavaScript counterpart; other types go through JSON.
    private inline fun <reified T> toV8(runtime: V8Runtime, value: T): V8Value =
        if (value == null) runtime.createV8ValueNull()
        else if (T::class.java.superclass == ObservableState::class.java) (value as ObservableState).js
        else when (T::class) {
            // For example, update(true) from the finished setter reaches the Boolean branch and
            // becomes a JS boolean, while a CookiesLogin goes to the JSON branch.
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> value as V8Value
            V8ValueObject::class -> value as V8ValueObject
            String::class -> runtime.createV8ValueString(value as String)
            Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
            Int::class -> runtime.createV8ValueInteger(value as Int)
            Double::class -> runtime.createV8ValueDouble(value as Double)
            // A Float is widened to Double because JS has a single number type.
            Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON")
                .invoke<V8Value>("parse", Json.encodeToString(value))!!
        }

    // Converts a JavaScript value back into the requested Kotlin type.
    private inline fun <reified R> fromV8(value: V8Value): R {
        when (R::class) {
            // Any and Unit discard the JS result, so the setters' update calls return nothing.
            Any::class, Unit::class -> return Unit as R
        }
        // Null or undefined becomes Kotlin null whatever R is.
        if (value.isNullOrUndefined) return null as R
        // Matches only direct subclasses of ObservableState; these are built through the
        // V8ValueObject constructor and then bridged to the given object.
        if (R::class.java.superclass == ObservableState::class.java) {
            val instance = R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            instance.bridge(value as V8ValueObject)
            println("Created instance $instance")
            return instance as R
        }
        return when (R::class) {
            String::class -> value.asString() as R
            Boolean::class -> value.asBoolean() as R
            Int::class -> value.asInt() as R
            Double::class -> value.asDouble() as R
            Float::class -> (value as V8ValueDouble).value.toFloat() as R
            // A string is turned into its UTF-8 bytes, and buffers and typed arrays are copied out
            // as raw bytes.
            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                ?: (value as? V8ValueTypedArray)?.toBytes()) as R
            V8ValueObject::class -> value as V8ValueObject as R
            V8Value::class -> value as R
            // Uses the object's message property when there is one; otherwise the value's own
            // string form.
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as R
            else -> {
                if (value.isNullOrUndefined) return null as R
                // Other types go through the object's JSON text and are decoded with the shared
                // json instance.
                json.decodeFromString<R>((value as V8ValueObject).toJsonString()!!)
            }
        }
    }
}
