/*
 * Keeps a stack trace's frames, debug images, name and message as Compose state that is mirrored
 * into a V8 JavaScript object. One constructor bridges a given JS object, and the other asks
 * CoreRuntime to build one named after the runtime class. bind hands a native "test" callback to
 * each JS observable's "sink", so JS-side changes are written into the private state fields. In
 * the other direction, each public setter sends the new value to the observable's "update" unless
 * locked, and then always stores it locally.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class Stacktrace: ObservableState {
    constructor(
        value: V8ValueObject
    ) : super() {
        bridge(value)
    }

    constructor() : super() {
        // Because javaClass.simpleName names the runtime class, a subclass asks CoreRuntime to
        // construct an object under its own name, not "Stacktrace".
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    // Subscribes a "test" callback to each JS observable so its updates flow back into the Compose state.
    override fun bind(value: V8ValueObject) {
        val framesHandler = object {
            @V8Function
            fun test(next: V8Value) {
                // The incoming value is re-serialised to a JSON string and decoded into Kotlin
                // objects. A value that is not a V8ValueObject fails the cast with
                // ClassCastException.
                _frames = json.decodeFromString<Array<StackFrame>>((next as V8ValueObject).toJsonString())
            }
        }
        // This is a fresh JS object whose bound "test" property calls framesHandler.test. Its
        // clone is what gets passed to the observable.
        val framesReceiver = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>();
        framesReceiver.bind(framesHandler);
        // The !! throws if the bridged object has no "$frames" property.
        val framesTarget = js.get<V8ValueObject>("\$frames")!!
        val framesTest = framesReceiver.get<V8ValueObject>("test").toClone<V8Value>()
        // The cloned "test" function becomes the observable's sink. If the clone is null, JS null
        // is passed instead.
        framesTarget.invoke<V8Value>("sink", framesTest ?: framesTarget.v8Runtime.createV8ValueNull())

        val imagesHandler = object {
            @V8Function
            fun test(next: V8Value) {
                _images = json.decodeFromString<Array<DebugImage>>((next as V8ValueObject).toJsonString())
            }
        }
        val imagesReceiver = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>();
        imagesReceiver.bind(imagesHandler);
        val imagesTarget = js.get<V8ValueObject>("\$images")!!
        val imagesTest = imagesReceiver.get<V8ValueObject>("test").toClone<V8Value>()
        imagesTarget.invoke<V8Value>("sink", imagesTest ?: imagesTarget.v8Runtime.createV8ValueNull())

        val nameHandler = object {
            @V8Function
            fun test(next: V8Value) {
                // Null or undefined from JS becomes Kotlin null, and any other value is read as a
                // string.
                _name = if (next.isNullOrUndefined()) null else next.asString()
            }
        }
        val nameReceiver = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>();
        nameReceiver.bind(nameHandler);
        val nameTarget = js.get<V8ValueObject>("\$name")!!
        val nameTest = nameReceiver.get<V8ValueObject>("test").toClone<V8Value>()
        nameTarget.invoke<V8Value>("sink", nameTest ?: nameTarget.v8Runtime.createV8ValueNull())

        val messageHandler = object {
            @V8Function
            fun test(next: V8Value) {
                _message = if (next.isNullOrUndefined()) null else next.asString()
            }
        }
        val messageReceiver = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>();
        messageReceiver.bind(messageHandler);
        val messageTarget = js.get<V8ValueObject>("\$message")!!
        val messageTest = messageReceiver.get<V8ValueObject>("test").toClone<V8Value>()
        messageTarget.invoke<V8Value>("sink", messageTest ?: messageTarget.v8Runtime.createV8ValueNull())
    }

    /**
     * These backing fields are Compose snapshot state, so composables reading the public getters
     * recompose when either side writes.
     */
    private var _frames by mutableStateOf(emptyArray<StackFrame>())
    private var _images by mutableStateOf(emptyArray<DebugImage>())
    private var _name by mutableStateOf<String?>(null)
    private var _message by mutableStateOf<String?>(null)

    var frames: Array<StackFrame>
        get() : Array<StackFrame> {
            return _frames
        }
        set(value) {
            // Mirror the value into the JS observable while not locked.
            if(!locked.get()!!) {
                // The as cast throws if "$frames" is missing or is not an object.
                val target = js.get<V8Value>("\$frames") as V8ValueObject
                target.use {
                val runtime = target.v8Runtime
                // The value is encoded with kotlinx Json and then parsed by the runtime's own
                // JSON.parse to produce a native JS value. For example, an empty array encodes as
                // "[]" and arrives in JS as [].
                val arg = runtime.globalObject.use { g -> g.get<V8ValueObject>("JSON").use { j -> j
                    .invoke<V8Value>("parse", Json.encodeToString(value))!! } }
                // The parsed argument and update's return value are both closed here to release
                // their V8 handles.
                arg.use { target.invoke<V8Value>("update", arg)?.close() }
                }
            }
            // This assignment runs even while locked, in which case only the Kotlin state changes
            // and JS is not told.
            _frames = value
        }
    var images: Array<DebugImage>
        get() : Array<DebugImage> {
            return _images
        }
        set(value) {
            // The same lock check applies as for frames, so a locked write skips the JS update.
            if(!locked.get()!!) {
                val target = js.get<V8Value>("\$images") as V8ValueObject
                target.use {
                val runtime = target.v8Runtime
                val arg = runtime.globalObject.use { g -> g.get<V8ValueObject>("JSON").use { j -> j
                    .invoke<V8Value>("parse", Json.encodeToString(value))!! } }
                arg.use { target.invoke<V8Value>("update", arg)?.close() }
                }
            }
            _images = value
        }
    var name: String?
        get() : String? {
            return _name
        }
        set(value) {
            if(!locked.get()!!) {
                val target = js.get<V8Value>("\$name") as V8ValueObject
                target.use {
                val runtime = target.v8Runtime
                // A Kotlin null is sent as JS null, not as the string "null".
                val arg: V8Value = if (value == null) runtime.createV8ValueNull() else runtime.createV8ValueString(value)
                arg.use { target.invoke<V8Value>("update", arg)?.close() }
                }
            }
            _name = value
        }
    var message: String?
        get() : String? {
            return _message
        }
        set(value) {
            if(!locked.get()!!) {
                val target = js.get<V8Value>("\$message") as V8ValueObject
                target.use {
                val runtime = target.v8Runtime
                val arg: V8Value = if (value == null) runtime.createV8ValueNull() else runtime.createV8ValueString(value)
                arg.use { target.invoke<V8Value>("update", arg)?.close() }
                }
            }
            // The local state is updated last, after any JS update has returned.
            _message = value
        }
}
