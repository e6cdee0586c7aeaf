/*
 * Keeps five values of a JavaScript-side observable object in two-way sync with Compose state.
 * Kotlin writes go through each property setter, which pushes the value to the matching "$name" JS
 * object unless locked, then updates the Compose state. JS-side changes come back through sink
 * callbacks that bind installs, and land directly in that state. The companion's register hook
 * creates a SyncedPlayerNative for each JS instance, stores it in CoreRuntime.natives under an id
 * written to the JS object as "self", and gives JS two functions that decode JSON and forward it
 * to that native.
 */
package tv.dorromex.state

import tv.dorromex.runtime.util.json
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

/**
 * Each public property is a view over a private Compose state holder, and reads go straight to the
 * holder without calling into JS.
 */
open class SyncedPlayer: ObservableState {
    /**
     * The backing fields use mutableStateOf so Compose recomposes readers when either the Kotlin
     * side or the JS side changes a value.
     */
    private var _aspect by mutableStateOf(0.0)
    private var _aspect_fill by mutableStateOf(false)
    private var _ended by mutableStateOf(false)
    private var _percentage by mutableStateOf(0.0)
    private var _duration by mutableStateOf(0.0)

    /**
     * Reverses the lookup that register sets up: if register assigned id 5, this reads 5 from
     * "self" and casts CoreRuntime.natives[5]. It throws a cast exception if "self" is not an
     * integer or the stored entry is not a SyncedPlayerNative.
     */
    val native: SyncedPlayerNative
        get() {
            val self = (js["self"] as V8ValueInteger).value
            return CoreRuntime.natives[self] as SyncedPlayerNative
        }

    var aspect: Double
        get() = _aspect
        set(v) {
            // When locked reads false, the value is wrapped as a V8 value and passed to the JS
            // "update" method, and the handle, the argument and the result are each closed. When
            // locked reads true, only local state changes.
            if (!locked.get()!!) (js["\$aspect"] as V8ValueObject).run {
                use { v8Runtime.createV8ValueDouble(v).use { a -> invoke<V8Value>("update", a)?.close() } }; Unit
            }
        // The local assignment runs whether or not JS was told, so Compose readers reflect every
        // value set through this property.
        _aspect = v; Unit}

    var aspect_fill: Boolean
        get() = _aspect_fill
        set(v) {
            if (!locked.get()!!) (js["\$aspect_fill"] as V8ValueObject).run {
                use { v8Runtime.createV8ValueBoolean(v).use { a -> invoke<V8Value>("update", a)?.close() } }; Unit
            }
        _aspect_fill = v; Unit}

    var ended: Boolean
        get() = _ended
        set(v) {
            if (!locked.get()!!) (js["\$ended"] as V8ValueObject).run {
                use { v8Runtime.createV8ValueBoolean(v).use { a -> invoke<V8Value>("update", a)?.close() } }; Unit
            }
        _ended = v; Unit}

    var percentage: Double
        get() = _percentage
        set(v) {
            if (!locked.get()!!) (js["\$percentage"] as V8ValueObject).run {
                use { v8Runtime.createV8ValueDouble(v).use { a -> invoke<V8Value>("update", a)?.close() } }; Unit
            }
        _percentage = v; Unit}

    var duration: Double
        get() = _duration
        set(v) {
            if (!locked.get()!!) (js["\$duration"] as V8ValueObject).run {
                use { v8Runtime.createV8ValueDouble(v).use { a -> invoke<V8Value>("update", a)?.close() } }; Unit
            }
        _duration = v; Unit}

    /**
     * Wraps an existing JS object, while the no-argument constructor asks CoreRuntime to build
     * one.
     */
    constructor(value: V8ValueObject?) {bridge(value)}

    constructor() {
        // Uses the runtime class's simple name, so a subclass requests an observable under its own
        // name rather than "SyncedPlayer".
        CoreRuntime.construct_observable(this.javaClass.simpleName) { bridge(it) }
    }

    // Each synced field gets a sink whose "test" callback writes JS-side changes back into local state.
    override fun bind(value: V8ValueObject) {
        // Every field gets a block of the same shape, so adding a field needs a backing state, a
        // property and a matching block here.
        val state = this as ObservableState

        (state.js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject).run {
            bind(object {
                @V8Function
                fun test(v: Double) {
                    // Assigns the backing field rather than the property, so a value arriving from
                    // JS is not pushed back through "update".
                    _aspect = v
                }
            })
            (state.js["\$aspect"] as V8ValueObject).invoke<V8Value>(
                "sink",
                (get("test") as V8ValueObject).toClone()
                    ?: v8Runtime.createV8ValueNull()
            )
        }

        (state.js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject).run {
            bind(object {
                @V8Function
                fun test(v: Boolean) {
                    _aspect_fill = v
                }
            })
            (state.js["\$aspect_fill"] as V8ValueObject).invoke<V8Value>(
                "sink",
                (get("test") as V8ValueObject).toClone()
                    ?: v8Runtime.createV8ValueNull()
            )
        }

        (state.js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject).run {
            bind(object {
                @V8Function
                fun test(v: Boolean) {
                    _ended = v
                }
            })
            (state.js["\$ended"] as V8ValueObject).invoke<V8Value>(
                "sink",
                (get("test") as V8ValueObject).toClone()
                    ?: v8Runtime.createV8ValueNull()
            )
        }

        (state.js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject).run {
            bind(object {
                @V8Function
                fun test(v: Double) {
                    _percentage = v
                }
            })
            (state.js["\$percentage"] as V8ValueObject).invoke<V8Value>(
                "sink",
                (get("test") as V8ValueObject).toClone()
                    ?: v8Runtime.createV8ValueNull()
            )
        }

        (state.js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject).run {
            bind(object {
                @V8Function
                fun test(v: Double) {
                    _duration = v
                }
            })
            (state.js["\$duration"] as V8ValueObject).invoke<V8Value>(
                "sink",
                (get("test") as V8ValueObject).toClone()
                    ?: v8Runtime.createV8ValueNull()
            )
        }
    }

    companion object {
        fun register() {
            CoreRuntime.register("SyncedPlayer") { from, bindTo ->
                // The native counterpart is stored under a fresh id that the JS object keeps as "self".
                val state = SyncedPlayerNative::class.primaryConstructor!!.call(from) as ObservableState
                // The counter is bumped before storing, so a counter at 4 gives the new native id
                // 5.
                CoreRuntime.nativesId = CoreRuntime.nativesId + 1
                CoreRuntime.natives[CoreRuntime.nativesId] = state
                from.set("self", CoreRuntime.nativesId)

                val spn = state as SyncedPlayerNative

                // These functions go on bindTo, so JS code calls them and the Kotlin native
                // receives the calls.
                bindTo.set(
                    "updated_sync", CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        spn.updated_sync((args[0] as? V8ValueObject)?.let { json.decodeFromString<Sync>(it.toJsonString()) })
                        // JS always gets undefined back, whatever the native does.
                        CoreRuntime.runtime!!.createV8ValueUndefined()
                    }
                )))

                bindTo.set(
                    "updated_player", CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        spn.updated_player((args[0] as? V8ValueObject)?.let { json.decodeFromString<Player>(it.toJsonString()) })
                        CoreRuntime.runtime!!.createV8ValueUndefined()
                    }
                )))
            }
        }

    }
    /**
     * These are the callbacks a native counterpart receives from the functions installed in
     * register, and both take null when JS passes a non-object.
     */
    interface Native {
        fun updated_sync(sync: Sync?)
        fun updated_player(player: Player?)
    }
}
