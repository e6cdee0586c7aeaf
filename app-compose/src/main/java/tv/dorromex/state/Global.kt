/*
 * Connects a JavaScript-side Global object to a Kotlin GlobalNative and gives scripts fetch and
 * timer functions. register() hands CoreRuntime a factory under the name "Global". When called
 * with a JS object and a target object, the factory builds a GlobalNative and files it in
 * CoreRuntime.natives under a fresh id. It then installs six direct-call functions on the target
 * that forward to that instance. The native property later finds the instance again through the
 * stored id, so it only works after the factory has run for the bridged object.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class Global: ObservableState {
    /**
     * Shape of the calls the installed JS functions make; delays and timer ids are Double because
     * JS numbers are doubles.
     */
    interface Native {
        fun fetch(url: String, config: V8Value?): V8Value?
        fun setTimeout(callback: V8Value, ms: Double): Double
        fun setInterval(callback: V8Value, ms: Double): Double
        fun setImmediate(callback: V8Value)
        fun clearInterval(id: Double)
        fun clearTimeout(id: Double)
    }

    /**
     * Wraps an existing JS object; value may be null and goes unchanged to bridge.
     */
    constructor(value: V8ValueObject?): super() {
        bridge(value)
    }

    /**
     * Left empty, so bridging adds no per-instance setup here; the JS functions come from register
     * instead.
     */
    override fun bind(value: V8ValueObject) { }

    companion object {
        fun register() {
            CoreRuntime.register("Global") { value, native ->
                // Create the native counterpart and store its id on the JS object as "self"
                val state = GlobalNative::class.primaryConstructor!!.call(value) as ObservableState
                // The counter is raised before use, so each registration takes the next id: if
                // nativesId is 4, the new instance is stored and tagged as 5.
                CoreRuntime.nativesId = CoreRuntime.nativesId + 1
                CoreRuntime.natives[CoreRuntime.nativesId] = state
                value.set("self", CoreRuntime.nativesId)
                // Every callback below captures this one instance, so all six functions reach the
                // same GlobalNative.
                val data = state as GlobalNative

                // The URL is taken from args[0] via asString; a missing second argument becomes a
                // null config, and fetch's result is returned to JS as is.
                val fetchContext = JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        data.fetch(args[0].asString(), args.getOrNull(1))
                    }
                )
                val fetchFunction = CoreRuntime.runtime!!.createV8ValueFunction(fetchContext)
                native.set("fetch", fetchFunction)

                // A missing delay becomes 0.0, so setTimeout(f) passes ms 0.0; the returned id is
                // wrapped as a JS double.
                val setTimeoutContext = JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        CoreRuntime.runtime!!.createV8ValueDouble(
                            data.setTimeout(args[0], args.getOrNull(1)?.asDouble() ?: 0.0)
                        )
                    }
                )
                val setTimeoutFunction = CoreRuntime.runtime!!.createV8ValueFunction(setTimeoutContext)
                native.set("setTimeout", setTimeoutFunction)

                // Same argument handling as setTimeout: setInterval(f, 250) passes 250.0.
                val setIntervalContext = JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        CoreRuntime.runtime!!.createV8ValueDouble(
                            data.setInterval(args[0], args.getOrNull(1)?.asDouble() ?: 0.0)
                        )
                    }
                )
                val setIntervalFunction = CoreRuntime.runtime!!.createV8ValueFunction(setIntervalContext)
                native.set("setInterval", setIntervalFunction)

                val setImmediateContext = JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        data.setImmediate(args[0])
                        // No id exists for setImmediate, so JS receives undefined.
                        CoreRuntime.runtime!!.createV8ValueUndefined()
                    }
                )
                val setImmediateFunction = CoreRuntime.runtime!!.createV8ValueFunction(setImmediateContext)
                native.set("setImmediate", setImmediateFunction)

                // The id is read as a Double, matching the Double ids that setInterval returns.
                val clearIntervalContext = JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        data.clearInterval(args[0].asDouble())
                        CoreRuntime.runtime!!.createV8ValueUndefined()
                    }
                )
                val clearIntervalFunction = CoreRuntime.runtime!!.createV8ValueFunction(clearIntervalContext)
                native.set("clearInterval", clearIntervalFunction)

                val clearTimeoutContext = JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        data.clearTimeout(args[0].asDouble())
                        CoreRuntime.runtime!!.createV8ValueUndefined()
                    }
                )
                val clearTimeoutFunction = CoreRuntime.runtime!!.createV8ValueFunction(clearTimeoutContext)
                native.set("clearTimeout", clearTimeoutFunction)
            }
        }
    }

    /**
     * Reads back the integer that register stored under "self"; js must carry it as an integer for
     * this cast and lookup to succeed.
     */
    val native: GlobalNative get() {
        return CoreRuntime.natives[(js["self"] as V8ValueInteger).value] as GlobalNative
    }

    /**
     * Lets CoreRuntime build the JS side from the class's simple name, such as "Global" or a
     * subclass name, then bridges the object it produces.
     */
    constructor() {
        CoreRuntime.construct_observable(
            this.javaClass.simpleName
        ) { value -> bridge(value) }
    }
}
