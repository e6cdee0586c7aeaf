package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import java.lang.reflect.InvocationTargetException

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class PartyState : ObservableState {

    var joined: Boolean
        get() { return _joined }
        /**
         * Declared so Java callers of the setter must handle what the JS call can throw.
         */
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            // Push the new value to the JS-side state unless updates are locked
            if (!locked.get()!!) {
                // The cast throws ClassCastException if "$joined" is not a JS object. The boolean
                // is passed to that object's update method.
                val state = js.get<V8Value>("\$joined") as V8ValueObject
                val result: V8Value = state.invoke("update", state.v8Runtime.createV8ValueBoolean(v))
            }
            // This runs whether or not updates are locked, so the getter returns v even when the
            // JS side was not told.
            _joined = v
        }

    val user: User?
        get() { return _user }

    /**
     * Backing fields are Compose state, so composables reading them recompose on each write.
     */
    private var _joined: Boolean by mutableStateOf<Boolean>(false)
    private var _user: User? by mutableStateOf<User?>(null)
    private var _id: Any? by mutableStateOf<Any?>(null)
    private var _short_id: Any? by mutableStateOf<Any?>(null)
    private var _video: Any? by mutableStateOf<Any?>(null)
    private var _sync: Any? by mutableStateOf<Any?>(null)
    private var _settings: Any? by mutableStateOf<Any?>(null)
    private var _entitlements: Any? by mutableStateOf<Any?>(null)
    private var _users: Any? by mutableStateOf<Any?>(null)
    private var _users_by_id: Map<Any?, Any?> by mutableStateOf<Map<Any?, Any?>>(emptyMap<Any?, Any?>())
    private var _users_typing: Array<String> by mutableStateOf<Array<String>>(arrayOf<String>())
    private var _recent: Any? by mutableStateOf<Any?>(null)
    private var _inbox: Array<InboxItem> by mutableStateOf<Array<InboxItem>>(arrayOf<InboxItem>())
    private var _invited: Array<InboxItem> by mutableStateOf<Array<InboxItem>>(arrayOf<InboxItem>())
    private var _invited_me: Array<InboxItem> by mutableStateOf<Array<InboxItem>>(arrayOf<InboxItem>())


    constructor(js: V8ValueObject) : super() {
        bridge(js)
    }

    constructor() : super() {
        // Keyed by javaClass.simpleName, so a subclass is constructed under its own class name,
        // not "PartyState".
        CoreRuntime.construct_observable(javaClass.simpleName) { js ->
            bridge(js)
        }
    }

}
