/*
 * Keeps three boolean flags in sync between Compose state and JS observables reached through js.
 * Each setter stores the value in a Compose-backed field and, unless locked is set, also pushes it
 * to the matching "$name" observable through update. bind goes the other way: it passes a bound
 * test callback to each observable's sink, and that callback writes the backing field directly
 * while holding locked true. The no-argument constructor asks CoreRuntime to build the JS side by
 * class name. The other constructor bridges an object it is given.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class ApplicationViewModel : ObservableState {

    /**
     * The backing fields are Compose mutableStateOf values, so composables that read them
     * recompose whenever either side writes them.
     */
    private var _playing by mutableStateOf(false)
    private var _show_chat by mutableStateOf(false)
    private var _show_chat_is_unread by mutableStateOf(false)

    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        // No JS object is supplied here, so CoreRuntime.construct_observable is keyed by the
        // class's simple name, and whatever it hands to the lambda is bridged.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    var playing: Boolean
        get() = _playing
        set(value) {
            // Push the change to the JS side unless it came from there
            if (!locked.get()!!) {
                // The dollar sign is escaped only because of Kotlin string templates. If the
                // observable is missing, this non-null cast throws.
                val observable = js.get<V8Value>("\$playing") as V8ValueObject
                // use closes the observable handle and the created boolean. The value update
                // returns is unused and is closed at once.
                observable.use { observable.v8Runtime.createV8ValueBoolean(value).use { a -> observable.invoke<V8Value>("update", a)?.close() } }
            }
            // The field is written whether or not the push ran, so the Compose value always
            // changes.
            _playing = value
        }

    var show_chat: Boolean
        get() = _show_chat
        set(value) {
            if (!locked.get()!!) {
                val observable = js.get<V8Value>("\$show_chat") as V8ValueObject
                observable.use { observable.v8Runtime.createV8ValueBoolean(value).use { a -> observable.invoke<V8Value>("update", a)?.close() } }
            }
            _show_chat = value
        }

    var show_chat_is_unread: Boolean
        get() = _show_chat_is_unread
        set(value) {
            if (!locked.get()!!) {
                val observable = js.get<V8Value>("\$show_chat_is_unread") as V8ValueObject
                observable.use { observable.v8Runtime.createV8ValueBoolean(value).use { a -> observable.invoke<V8Value>("update", a)?.close() } }
            }
            _show_chat_is_unread = value
        }

    fun refresh_services(): V8Value {
        val result = (js as V8ValueObject).invoke<V8Value>("refresh_services", *emptyArray<V8Value>())
        // A null or undefined JS result becomes a NullPointerException with a cast-style message,
        // so callers only ever receive a defined value.
        if (result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        return result
    }

    // Subscribes a JS callback to each observable so JS-side changes reach the Compose state
    override fun bind(value: V8ValueObject) {
        // A fresh JS object is cloned to hold the bound Kotlin test function for the $playing
        // observable.
        val playingCallbacks = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        playingCallbacks.bind(object {
            @V8Function
            fun test(newValue: V8Value?): Boolean {
                // A null argument leaves the field untouched but still returns true to JS.
                if (newValue == null) return true
                // locked stays true while the JS value is stored, so any setter that runs in that
                // window skips pushing back to JS.
                locked.set(true)
                _playing = newValue.asBoolean()
                locked.set(false)
                return true
            }
        })
        val playingObservable = js.get<V8ValueObject>("\$playing")!!
        val playingTest = playingCallbacks.get<V8ValueObject>("test").toClone<V8Value>()
        // The cloned test function is handed to sink. If the clone is null, JS null is passed
        // instead.
        playingObservable.invoke<V8Value>("sink", playingTest ?: playingObservable.v8Runtime.createV8ValueNull())

        val showChatCallbacks = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        showChatCallbacks.bind(object {
            @V8Function
            fun test(newValue: V8Value?): Boolean {
                if (newValue == null) return true
                locked.set(true)
                _show_chat = newValue.asBoolean()
                locked.set(false)
                return true
            }
        })
        val showChatObservable = js.get<V8ValueObject>("\$show_chat")!!
        val showChatTest = showChatCallbacks.get<V8ValueObject>("test").toClone<V8Value>()
        showChatObservable.invoke<V8Value>("sink", showChatTest ?: showChatObservable.v8Runtime.createV8ValueNull())

        val showChatIsUnreadCallbacks = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        showChatIsUnreadCallbacks.bind(object {
            @V8Function
            fun test(newValue: V8Value?): Boolean {
                if (newValue == null) return true
                locked.set(true)
                _show_chat_is_unread = newValue.asBoolean()
                locked.set(false)
                return true
            }
        })
        val showChatIsUnreadObservable = js.get<V8ValueObject>("\$show_chat_is_unread")!!
        val showChatIsUnreadTest = showChatIsUnreadCallbacks.get<V8ValueObject>("test").toClone<V8Value>()
        // This is the same wiring as for playing and show_chat, here for the unread flag.
        showChatIsUnreadObservable.invoke<V8Value>(
            "sink",
            showChatIsUnreadTest ?: showChatIsUnreadObservable.v8Runtime.createV8ValueNull()
        )
    }

}
