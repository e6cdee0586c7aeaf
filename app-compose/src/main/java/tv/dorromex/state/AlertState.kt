/*
 * Mirrors a JavaScript `$alert` object into Compose state so the UI can read the current Message.
 * Kotlin writes to `alert` go to JS through `$alert.update`. JS changes come back through a `test`
 * callback that `bind` registers with `$alert.sink`. While that callback runs, the `locked` flag
 * makes the assignment update only the Compose state, so the value is not echoed back to JS.
 */
package tv.dorromex.state

import androidx.compose.runtime.mutableStateOf
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class AlertState: ObservableState {
    private val alertState = mutableStateOf<Message?>(null)
    var alert: Message?
        get() = alertState.value
        set(v) {
            // A locked write came from JS, so pushing it back would loop.
            if (!locked.get()) {
                ((js as V8ValueObject).get("\$alert") as V8ValueObject).use { currentValue ->
                val newValue = currentValue.v8Runtime.let{rt -> when(v) {
                    null -> rt.createV8ValueNull()
                    else -> when(Message::class.java.superclass) {
                        ObservableState::class.java -> (v as ObservableState).js
                        else -> (rt.globalObject.get("JSON") as V8ValueObject).use { it.invoke<V8Value>("parse",
                            Json.encodeToString(Message.serializer().nullable, v)) }
                    }
                }}
                currentValue.invoke<V8Value>("update", newValue).use { }
                // Closes only handles created here (the null value or the parsed copy), never the
                // JS object still owned by the message.
                if (v == null || Message::class.java.superclass != ObservableState::class.java) (newValue as AutoCloseable).close()
                }
            }
            // Runs whether or not JS was updated, so Compose observers always see the new value.
            alertState.value = v
        }


    fun dismiss() {
        (js as V8ValueObject).invoke<V8Value>("dismiss", *emptyArray<V8Value>())
    }

    override fun bind(value: V8ValueObject) {
        // Create callback object
        val callbacks = object: IJavetAnonymous {
            @Suppress("unused")
            @V8Function(name = "test")
            fun test(value: V8Value) {
                // Marks the setter below as JS-originated; it is reset after the catch block.
                locked.set(true)
                try {
                    val incoming = if(value.isNullOrUndefined) {
                        null
                    } else if(Message::class.java.superclass != ObservableState::class.java) {
                        json.decodeFromString(Message.serializer().nullable, (value as V8ValueObject).toJsonString())
                    } else {
                        // Builds the message through its nullable V8ValueObject constructor with
                        // null, then binds it to the incoming JS object.
                        val instance = Message::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance as Message
                    }
                    alert = incoming
                }
                catch(e: Exception) {
                    CoreRuntime.log.error(e) { "Unable to decode state value ${Message::class}" }
                }
                locked.set(false)
            }
        }
        // Create receiver object for updates coming from JS
        val receiver = ((js as V8ValueObject).v8Runtime.createV8ValueObject().toClone() as V8ValueObject).also {
            it.bind(callbacks)
        }
        val sink = ((js as V8ValueObject).get("\$alert") as V8ValueObject)
        // Hands JS a clone of the bound `test` function, or JS null if cloning returns nothing.
        sink.invoke<V8Value>("sink", ((receiver.get("test") as V8ValueObject).toClone<V8Value>() ?: sink.v8Runtime.createV8ValueNull()))
    }

    constructor(value: V8ValueObject?) {
        bridge(value)
    }

    constructor() {
        // Has CoreRuntime create the JS-side observable from the class's simple name and bridges
        // to the object it supplies.
        CoreRuntime.construct_observable(this::class.java.simpleName) {
            bridge(it)
        }
    }
}
