/*
 * Keeps three JavaScript stores, $services, $test_items and $test_items_expanded, in sync with
 * Compose state on the Kotlin side. A Kotlin assignment serializes the value, passes it to the
 * matching store's update method, and then stores it locally. Values from JS arrive through sink
 * callbacks registered in bind. These assign the same properties while locked is true, so the
 * setter skips the push back to JS. The setters and commands read their targets from js, so the JS
 * object must hold these stores and methods before they are used.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import java.lang.reflect.InvocationTargetException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class ServicesViewModel: ObservableState {
    /**
     * Compose-observed backing fields; composables reading the public properties recompose when a
     * setter assigns them.
     */
    private var _services by mutableStateOf(emptyArray<Service>())
    private var _test_items by mutableStateOf<Array<ListItem>?>(null)
    private var _test_items_expanded by mutableStateOf(false)

    var services: Array<Service>
        get() = _services
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            // While the JS side is pushing a value in, it must not be echoed back
            if (!locked.get()!!) {
                // The list goes through kotlinx JSON and then the runtime's JSON.parse, so the
                // store receives plain JS objects whose fields match the serialized Service.
                val target = js.get<V8Value>("\$services") as V8ValueObject
                val runtime = target.v8Runtime
                val jsonGlobal = runtime.globalObject.get<V8ValueObject>("JSON")
                val arg = jsonGlobal.use { it.invoke<V8Value>("parse", Json.encodeToString(v)) }
                // Only the side effect of update matters, so its result is closed immediately; use
                // releases target and arg afterwards.
                target.use { arg.use { target.invoke<V8Value>("update", arg)?.close() } }
            }
            // The local field is assigned in both branches, so values pushed from JS also reach
            // Compose.
            _services = v
        }

    var test_items: Array<ListItem>?
        get() = _test_items
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val target = js.get<V8Value>("\$test_items") as V8ValueObject
                val runtime = target.v8Runtime
                // A null list is sent as a JS null value directly, without the JSON round-trip.
                val arg: V8Value = if (v == null) {
                    runtime.createV8ValueNull()
                } else {
                    val jsonGlobal = runtime.globalObject.get<V8ValueObject>("JSON")
                    jsonGlobal.use { it.invoke<V8Value>("parse", Json.encodeToString<Array<ListItem>?>(v)) }
                }
                target.use { arg.use { target.invoke<V8Value>("update", arg)?.close() } }
            }
            _test_items = v
        }

    var test_items_expanded: Boolean
        get() = _test_items_expanded
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val target = js.get<V8Value>("\$test_items_expanded") as V8ValueObject
                val runtime = target.v8Runtime
                // A Boolean needs no serialization and is passed as a primitive V8 value.
                target.use { runtime.createV8ValueBoolean(v).use { a -> target.invoke<V8Value>("update", a)?.close() } }
            }
            _test_items_expanded = v
        }

    /**
     * Bridges to a JS object supplied by the caller.
     */
    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    /**
     * With no JS object given, CoreRuntime is asked to construct one under this class's simple
     * name, "ServicesViewModel". The result is bridged inside the callback.
     */
    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    override fun bind(value: V8ValueObject) {
        // Each JS store gets a "test" callback as sink; values coming from JS are applied under the lock
        val servicesSink = object {
            @V8Function
            fun test(value: V8Value) {
                // Setting locked before the assignment makes the setter skip update. This stops a
                // value from JS being echoed back to its own store. The finally block clears the
                // flag even when decoding throws.
                locked.set(true)
                try {
                    // toJsonString followed by kotlinx decoding turns the JS array into Service
                    // instances.
                    services = json.decodeFromString<Array<Service>>((value as V8ValueObject).toJsonString())
                } finally {
                    locked.set(false)
                }
            }
        }
        val servicesBindings = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        servicesBindings.bind(servicesSink)
        val servicesTarget = js.get<V8ValueObject>("\$services")!!
        val servicesTest = servicesBindings.get<V8ValueObject>("test")
        val servicesCallback: V8ValueObject? = servicesTest.toClone()
        servicesTarget.invoke<V8Value>("sink", servicesCallback ?: servicesTarget.v8Runtime.createV8ValueNull())

        val testItemsSink = object {
            @V8Function
            fun test(value: V8Value) {
                locked.set(true)
                try {
                    // JS null and undefined both become a Kotlin null list; any other value is
                    // decoded as JSON.
                    test_items = if (value.isNullOrUndefined()) {
                        null
                    } else {
                        json.decodeFromString<Array<ListItem>?>((value as V8ValueObject).toJsonString())
                    }
                } finally {
                    locked.set(false)
                }
            }
        }
        val testItemsBindings = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        testItemsBindings.bind(testItemsSink)
        val testItemsTarget = js.get<V8ValueObject>("\$test_items")!!
        val testItemsTest = testItemsBindings.get<V8ValueObject>("test")
        val testItemsCallback: V8ValueObject? = testItemsTest.toClone()
        testItemsTarget.invoke<V8Value>("sink", testItemsCallback ?: testItemsTarget.v8Runtime.createV8ValueNull())

        val expandedSink = object {
            @V8Function
            fun test(value: V8Value) {
                locked.set(true)
                try {
                    // The JS value is read as a Boolean and assigned under the lock like the other
                    // stores.
                    test_items_expanded = value.asBoolean()
                } finally {
                    locked.set(false)
                }
            }
        }
        val expandedBindings = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        expandedBindings.bind(expandedSink)
        val expandedTarget = js.get<V8ValueObject>("\$test_items_expanded")!!
        val expandedTest = expandedBindings.get<V8ValueObject>("test")
        val expandedCallback: V8ValueObject? = expandedTest.toClone()
        expandedTarget.invoke<V8Value>("sink", expandedCallback ?: expandedTarget.v8Runtime.createV8ValueNull())
    }

    /**
     * Calls the JS toggle_expanded with no arguments; its return value is ignored.
     */
    fun toggle_expanded() {
        (js as V8ValueObject).invoke<V8Value>("toggle_expanded", *emptyArray<V8Value>())
    }

    fun open(url: String?) {
        val target = js as V8ValueObject
        val runtime = target.v8Runtime
        // A null url reaches JS as null rather than as a string.
        val arg: V8Value = if (url == null) runtime.createV8ValueNull() else runtime.createV8ValueString(url)
        target.invoke<V8Value>("open", arg)
    }

    fun sign_out(id: String): V8Value {
        val target = js as V8ValueObject
        val result = target.invoke<V8Value>("sign_out", target.v8Runtime.createV8ValueString(id))
        // A null or undefined JS result is rejected with NullPointerException, so callers only
        // ever receive a real V8Value.
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        return result
    }

    /**
     * Mirrors sign_out but calls the JS sign_in method, with the same rejection of null or
     * undefined results.
     */
    fun sign_in(id: String): V8Value {
        val target = js as V8ValueObject
        val result = target.invoke<V8Value>("sign_in", target.v8Runtime.createV8ValueString(id))
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        return result
    }
}
