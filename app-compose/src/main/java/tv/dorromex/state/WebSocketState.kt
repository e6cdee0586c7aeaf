/*
 * Holds two Compose-observable values, party and joined, mirrored with JS observables read as
 * $party and $joined. Kotlin-side writes call the JS object's update and then set the Compose
 * state. JS-side changes arrive through the test bindings, which set the shared locked flag so the
 * setters skip update and only refresh Compose state. Changes from JS reach this object only after
 * bind has registered the callbacks.
 */
package tv.dorromex.state

import androidx.compose.runtime.mutableStateOf
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class WebSocketState: ObservableState {
    // Passes a "test" callback to each JS observable's sink so that values coming from JS are written back here
    override fun bind(value: V8ValueObject) {
        val testBinding = PartyTestBinding(this)

        val bindings0 = js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject
        bindings0.bind(testBinding)

        val o = js.get("\$party") as V8ValueObject
        // The bound test function is cloned before being handed to sink; if cloning yields null, a
        // JS null is passed instead.
        o.invoke<V8Value>("sink", (bindings0.get("test") as V8ValueObject).toClone<V8Value>() ?: o.v8Runtime.createV8ValueNull())

        val joinedBinding = JoinedTestBinding(this)

        val bindings1 = js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject
        bindings1.bind(joinedBinding)

        val o1 = js.get("\$joined") as V8ValueObject
        o1.invoke<V8Value>("sink", (bindings1.get("test") as V8ValueObject).toClone<V8Value>() ?: o1.v8Runtime.createV8ValueNull())
    }

    private val partyState = mutableStateOf<String?>(null)
    var party: String?
        get() = partyState.value
        set(v) {
            // When locked, the value came from JS, so it is not sent back.
            if(!locked.get()) {
                val obj = js.get("\$party") as V8ValueObject
                obj.use { (if(v == null) obj.v8Runtime.createV8ValueNull() else obj.v8Runtime.createV8ValueString(v)).use { a -> obj.invoke<V8Value>("update", a)?.close() } }
            }
            partyState.value = v
        }

    private val joinedState = mutableStateOf(false)
    var joined: Boolean
        get() = joinedState.value
        set(v) {
            if(!locked.get()) {
                val obj = js.get("\$joined") as V8ValueObject
                obj.use { obj.v8Runtime.createV8ValueBoolean(v).use { a -> obj.invoke<V8Value>("update", a)?.close() } }
            }
            joinedState.value = v
        }

    constructor(value: V8ValueObject?) {
        bridge(value)
    }
    constructor() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }
}
