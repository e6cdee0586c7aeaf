/*
 * Connects a JavaScript LocalStorage object to a Kotlin LocalStorageNative instance through Javet
 * V8 callbacks. register() gives CoreRuntime a factory that builds a LocalStorageNative from the
 * JS value and stores it in CoreRuntime.natives under a freshly incremented id. The factory writes
 * that id to the value's "self" property and attaches setItem, getItem, removeItem and clear
 * functions to the second object it receives, each forwarding to that Kotlin instance. The native
 * property reads "self" back, so it only resolves after the factory has run for that object.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class LocalStorage : ObservableState {
    /**
     * Wraps a JS object that already exists, so nothing is constructed on the runtime side.
     */
    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        // The JS side is constructed by the runtime class's simple name, so a subclass passes its
        // own name, and bridging happens in the callback.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    interface Native {
        fun setItem(key: String, value: String)

        fun getItem(key: String): String?

        fun removeItem(key: String)

        fun clear()
    }

    override fun bind(value: V8ValueObject) {
    }

    /**
     * Looks up the Kotlin instance by the id stored in "self"; for example, self = 5 returns
     * natives[5]. A missing or non-integer "self", or an entry of another type, throws.
     */
    val native: LocalStorageNative
        get() = CoreRuntime.natives[(js.get("self") as V8ValueInteger).value] as LocalStorageNative

    companion object {
        fun register() {
            CoreRuntime.register("LocalStorage") { value: V8ValueObject, native: V8ValueObject ->
                val bridge: ObservableState = LocalStorageNative::class.primaryConstructor!!.call(value)
                // The id counter is incremented before use, so if nativesId was 4, this bridge is
                // stored and tagged as 5.
                CoreRuntime.nativesId++
                CoreRuntime.natives[CoreRuntime.nativesId] = bridge
                value.set("self", CoreRuntime.nativesId)
                // The callbacks below capture this one instance, so each JS object forwards to its
                // own bridge.
                val lsbridge = bridge as LocalStorageNative
                kotlin.run {
                    val callContext = JavetCallbackContext(
                        "fn",
                        JavetCallbackType.DirectCallNoThisAndResult,
                        IJavetDirectCallable.NoThisAndResult<Exception> { values ->
                            val runtime = CoreRuntime.runtime!!
                            // Both arguments are required; a missing, null or undefined key or
                            // value makes the lambda throw instead of storing anything.
                            val key = values[0].takeIf { !it.isNullOrUndefined }!!.asString()!!
                            val value = values[1].takeIf { !it.isNullOrUndefined }!!.asString()!!
                            lsbridge.setItem(key, value)
                            runtime.createV8ValueUndefined()
                        }
                    )
                    val runtime = CoreRuntime.runtime!!
                    val function = runtime.createV8ValueFunction(callContext)
                    // The functions go on the native object passed to the factory, not on value.
                    native.set("setItem", function)
                }
                kotlin.run {
                    val callContext = JavetCallbackContext(
                        "fn",
                        JavetCallbackType.DirectCallNoThisAndResult,
                        IJavetDirectCallable.NoThisAndResult<Exception> { values ->
                            val runtime = CoreRuntime.runtime!!
                            val value = values[0].takeIf { !it.isNullOrUndefined }!!.asString()!!
                            val ret = lsbridge.getItem(value)
                            // A key with no stored item reaches JS as null rather than undefined.
                            if (ret != null) {
                                runtime.createV8ValueString(ret)
                            } else {
                                runtime.createV8ValueNull()
                            }
                        }
                    )
                    // Expose the callback as a function on the native object.
                    val runtime = CoreRuntime.runtime!!
                    val function = runtime!!.createV8ValueFunction(callContext)
                    native.set("getItem", function)
                }
                kotlin.run {
                    val callContext = JavetCallbackContext(
                        "fn",
                        JavetCallbackType.DirectCallNoThisAndResult,
                        IJavetDirectCallable.NoThisAndResult<Exception> { values ->
                            val runtime = CoreRuntime.runtime!!
                            // A null or undefined key throws here as in setItem.
                            val value = values[0].takeIf { !it.isNullOrUndefined }!!.asString()!!
                            lsbridge.removeItem(value)
                            runtime.createV8ValueUndefined()
                        }
                    )
                    // Expose the callback as a function on the native object.
                    val runtime = CoreRuntime.runtime!!
                    val function = runtime!!.createV8ValueFunction(callContext)
                    native.set("removeItem", function)
                }
                kotlin.run {
                    val callContext = JavetCallbackContext(
                        "fn",
                        JavetCallbackType.DirectCallNoThisAndResult,
                        IJavetDirectCallable.NoThisAndResult<Exception> { values ->
                            val runtime = CoreRuntime.runtime!!
                            // Any arguments passed to clear are ignored.
                            lsbridge.clear()
                            runtime.createV8ValueUndefined()
                        }
                    )
                    // Expose the callback as a function on the native object.
                    val runtime = CoreRuntime.runtime!!
                    val function = runtime!!.createV8ValueFunction(callContext)
                    native.set("clear", function)
                }
            }
        }
    }
}
