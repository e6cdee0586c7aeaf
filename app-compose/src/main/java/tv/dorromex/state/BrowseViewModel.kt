/*
 * Keeps Compose-observable copies of four JS states of a browse object that runs in a V8 runtime,
 * and keeps each pair in step in both directions. Writes from Kotlin go through the property
 * setters, which call the JS state's update method and then store the value locally. Changes from
 * JS arrive through the sink callbacks registered in bind, which write the backing fields
 * directly. The remaining methods forward reload, navigated and output calls to the JS object.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Kotlin mirror of a JS observable; setters push the new value into the JS state unless it is locked
class BrowseViewModel : ObservableState {
    /**
     * The backing fields are Compose state, so any composable that reads the public properties
     * recomposes whenever either side writes them.
     */
    private var _extraction: Browse? by mutableStateOf(null)
    private var _finished: Boolean by mutableStateOf(false)
    private var _error: AppError? by mutableStateOf(null)
    private var _required_login: LoginViewModel? by mutableStateOf(null)

    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        // Asks the runtime to create a JS counterpart named after this class's simple name, and
        // hands the created object to bridge.
        CoreRuntime.construct_observable(this::class.java.simpleName) { bridge(it) }
    }

    var extraction: Browse?
        get() = _extraction
        set(v) {
            // locked.get() must not be null here, or the !! throws. When it is true, only the
            // local copy changes and the JS state is left untouched.
            if (!locked.get()!!) {
                val target = js.get<V8ValueObject>("\$extraction")
                var arg: V8Value? = null
                target.use { target.invoke<V8Value>(
                    "update",
                    when {
                        v == null -> target.v8Runtime.createV8ValueNull()
                        // This test depends on Browse's declared superclass, not on v, so every
                        // non-null value takes the same branch. Either the value's own js object
                        // is passed, or the value is encoded to a JSON string and parsed inside V8
                        // into a plain JS value.
                        Browse::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js
                        else -> target.v8Runtime.globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>(
                            "parse",
                            Json.encodeToString(Browse.serializer().nullable, v)
                        ) }
                    }.also { arg = it }
                )?.close() }
                // The converted argument is closed after update returns, while use closes the
                // state object itself.
                arg?.close()
            }

            // Assigned even when locked, so Compose sees the new value in both cases.
            _extraction = v
        }

    var finished: Boolean
        get() = _finished
        set(v) {
            if (!locked.get()!!) {
                val target = js.get<V8ValueObject>("\$finished")
                // A boolean needs no JSON step, and the V8 boolean is closed as soon as update
                // returns.
                target.use { target.v8Runtime.createV8ValueBoolean(v).use { a -> target.invoke<V8Value>(
                    "update",
                    a
                )?.close() } }
            }

            _finished = v
        }

    var error: AppError?
        get() = _error
        set(v) {
            if (!locked.get()!!) {
                val target = js.get<V8ValueObject>("\$error")
                var arg: V8Value? = null
                target.use { target.invoke<V8Value>(
                    "update",
                    when {
                        v == null -> target.v8Runtime.createV8ValueNull()
                        // This is the same class-level choice as for extraction, here made on
                        // AppError's superclass.
                        AppError::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js
                        else -> target.v8Runtime.globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>(
                            "parse",
                            Json.encodeToString(AppError.serializer().nullable, v)
                        ) }
                    }.also { arg = it }
                )?.close() }
                arg?.close()
            }

            _error = v
        }

    var required_login: LoginViewModel?
        get() = _required_login
        set(v) {
            if (!locked.get()!!) {
                val target = js.get<V8ValueObject>("\$required_login")
                var arg: V8Value? = null
                target.use { target.invoke<V8Value>(
                    "update",
                    when {
                        v == null -> target.v8Runtime.createV8ValueNull()
                        LoginViewModel::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js
                        else -> target.v8Runtime.globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>(
                            "parse",
                            Json.encodeToString<LoginViewModel?>(v)
                        ) }
                    }.also { arg = it }
                )?.close() }
                if (v == null) arg?.close()
            }

            _required_login = v
        }

    // Hands each JS state a callback that mirrors its value into the Compose state
    override fun bind(value: V8ValueObject) {
        // The holder object is cloned so its handle outlives this call, and its bound test method
        // becomes the sink function.
        val extractionSink = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        extractionSink.bind(object {
            @V8Function
            fun test(next: V8Value) {
                // Writes the backing field rather than the setter, so a change that comes from JS
                // is not pushed back through update. A non-null value must be a JS object, which
                // is turned into JSON and decoded into Browse with the shared json instance.
                _extraction = if (next.isNullOrUndefined) null
                else json.decodeFromString(Browse.serializer(), (next as V8ValueObject).toJsonString())
            }
        })
        val extractionState = js.get<V8ValueObject>("\$extraction")!!
        // If the test function cannot be read, JS null is registered as the sink instead.
        extractionState.invoke<V8Value>(
            "sink",
            extractionSink.get<V8ValueObject>("test").toClone<V8Value>()
                ?: extractionState.v8Runtime.createV8ValueNull()
        )

        val finishedSink = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        finishedSink.bind(object {
            @V8Function
            fun test(next: V8Value) {
                // Takes the JS value as a boolean with no null or undefined check.
                _finished = next.asBoolean()
            }
        })
        val finishedState = js.get<V8ValueObject>("\$finished")!!
        finishedState.invoke<V8Value>(
            "sink",
            finishedSink.get<V8ValueObject>("test").toClone<V8Value>()
                ?: finishedState.v8Runtime.createV8ValueNull()
        )

        val errorSink = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        errorSink.bind(object {
            @V8Function
            fun test(next: V8Value) {
                _error = if (next.isNullOrUndefined) null
                else AppError((next as? V8ValueObject)?.getString("message") ?: next.toString())
            }
        })
        val errorState = js.get<V8ValueObject>("\$error")!!
        errorState.invoke<V8Value>(
            "sink",
            errorSink.get<V8ValueObject>("test").toClone<V8Value>()
                ?: errorState.v8Runtime.createV8ValueNull()
        )

        val requiredLoginSink = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        requiredLoginSink.bind(object {
            @V8Function
            fun test(next: V8Value) {
                _required_login = if (next.isNullOrUndefined) null
                else LoginViewModel(next as V8ValueObject)
            }
        })
        val requiredLoginState = js.get<V8ValueObject>("\$required_login")!!
        requiredLoginState.invoke<V8Value>(
            "sink",
            requiredLoginSink.get<V8ValueObject>("test").toClone<V8Value>()
                ?: requiredLoginState.v8Runtime.createV8ValueNull()
        )
    }

    fun reload(): V8Value {
        // Called with no arguments. A null or undefined result raises NullPointerException; any
        // other result is returned to the caller.
        val result = js.invoke<V8Value>("reload", *emptyArray<V8Value>())
        if (result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        return result
    }

    fun navigated(url: String) {
        // The URL is passed as a JS string, and whatever navigated returns is ignored.
        js.invoke<V8Value>("navigated", js.v8Runtime.createV8ValueString(url))
    }

    fun output(data: String) {
        // The data goes to JS as a string, and the return value of output is discarded.
        js.invoke<V8Value>("output", js.v8Runtime.createV8ValueString(data))
    }
}
