/*
 * Mirrors two JavaScript-side stores, a chat message list and an unseen flag, as Compose state.
 * Assigning either property pushes the value into the matching JS store's update method unless
 * locked is set, then stores it locally. bind gives each store a Kotlin callback as its sink, so
 * changes made in JS are assigned back through the same setters. Those callbacks set locked around
 * the assignment so the incoming value is not sent back to JS. The no-argument constructor asks
 * CoreRuntime to construct the JS side by this class's simple name.
 */
package tv.dorromex.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class ChatState : ObservableState {
    private val _messages: MutableState<Array<Chat>> = mutableStateOf(emptyArray())
    private val _unseen: MutableState<Boolean> = mutableStateOf(false)

    constructor(value: V8ValueObject?) {
        this.bridge(value)
    }

    constructor() {
        // simpleName comes from the runtime class, so a subclass registers under its own name
        // rather than ChatState.
        val name = this::class.java.simpleName
        CoreRuntime.construct_observable(name, { this.bridge(it) })
    }

    var messages: Array<Chat>
        get() = _messages.value
        set(v) {
            // While locked, only the local Compose state at the end of the setter changes.
            if (!this.locked.get()!!) {
                val target = this.js.get<V8Value>("\$messages") as V8ValueObject
                val runtime = target.v8Runtime
                // Arrays are handed to JS as parsed JSON
                val jsonObj = runtime.globalObject.get<V8ValueObject>("JSON")
                // The array is serialized to JSON and parsed by the engine's own JSON.parse,
                // giving the store a plain JS array; the JSON handle is closed even if parsing
                // throws.
                val arg = try {
                    jsonObj.invoke<V8Value>("parse", Json.encodeToString(v))!!
                } finally {
                    jsonObj.close()
                }
                // The parsed argument and the store handle are native V8 references, so both are
                // closed whether or not update throws.
                try {
                    target.invoke<V8Value>("update", arg)?.close()
                } finally {
                    arg.close()
                    target.close()
                }
            }
            this._messages.value = v
        }

    var unseen: Boolean
        get() = _unseen.value
        set(v) {
            if (!this.locked.get()!!) {
                val target = this.js.get<V8Value>("\$unseen") as V8ValueObject
                // use closes both the store handle and the boolean argument, even if update
                // throws.
                target.use { target.v8Runtime.createV8ValueBoolean(v).use { arg -> target.invoke<V8Value>("update", arg)?.close() } }
            }
            this._unseen.value = v
        }

    fun clear() {
        this.js.invoke<V8Value>("clear", *emptyArray<V8Value>())
    }

    fun send(text: String) {
        this.js.invoke<V8Value>("send", this.js.v8Runtime.createV8ValueString(text))
    }

    // Subscribes to the JS-side stores; their updates arrive through the bound `test` callbacks
    override fun bind(value: V8ValueObject) {
        val sink = object {
            @V8Function
            fun test(update: V8Value) {
                // Values coming from JS must not be sent back to it
                locked.set(true)
                try {
                    // The update is read as a JSON string and decoded with the shared json
                    // configuration, then assigned through the setter while locked.
                    messages = json.decodeFromString<Array<Chat>>((update as V8ValueObject).toJsonString())
                } finally {
                    locked.set(false)
                }
            }
        }
        val co: V8ValueObject = this.js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        co.bind(sink)

        val messagesTarget = this.js.get<V8ValueObject>("\$messages")!!
        // Clones the bound test function so the store keeps its own handle; if no clone is
        // produced, null is passed to sink instead.
        val callback: V8ValueObject? = co.get<V8ValueObject>("test").toClone<V8ValueObject>()
        messagesTarget.invoke<V8Value>(
            "sink",
            callback ?: messagesTarget.v8Runtime.createV8ValueNull()
        )

        val sink2 = object {
            @V8Function
            fun test(update: V8Value) {
                // Values coming from JS must not be sent back to it
                locked.set(true)
                try {
                    unseen = update.asBoolean()
                } finally {
                    locked.set(false)
                }
            }
        }
        val co2: V8ValueObject = this.js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        co2.bind(sink2)

        val unseenTarget = this.js.get<V8ValueObject>("\$unseen")!!
        // Same registration as for messages, with the unseen store's sink receiving the boolean
        // callback.
        val callback2: V8ValueObject? = co2.get<V8ValueObject>("test").toClone<V8ValueObject>()
        unseenTarget.invoke<V8Value>(
            "sink",
            callback2 ?: unseenTarget.v8Runtime.createV8ValueNull()
        )
    }
}
