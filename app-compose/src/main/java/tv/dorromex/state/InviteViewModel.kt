/*
 * Keeps a Compose string state in step with a JavaScript-side `$url` state object in both
 * directions. Assigning `url` from Kotlin pushes the value to JS through `$url.update` unless
 * `locked` is set. `bind` registers a `test` callback as the sink of `$url`; when JS calls it, it
 * sets `locked` while assigning `url`, so a value coming from JS is not pushed back. `copied_link`
 * and `share_link` call JS functions of the same name with no arguments.
 */
package tv.dorromex.state

import androidx.compose.runtime.mutableStateOf
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class InviteViewModel: ObservableState {
    private val _urlState = mutableStateOf("")

    var url: String
        get() = _urlState.value
        set(v) {
            // Only push to JS when the change did not come from JS itself
            if (!(locked.get() as Boolean)) {
                val sinkobj = js.get("\$url") as V8ValueObject
                val update_v8str = sinkobj.v8Runtime.createV8ValueString(v)
                // `use` closes both the `$url` handle and the new string after `update` runs. If
                // `invoke` throws, the Compose state below is not written and keeps its old value.
                sinkobj.use { update_v8str.use { sinkobj.invoke<V8Value>("update", update_v8str)?.close() } }
            }
            _urlState.value = v
        }

    constructor(value: V8ValueObject?) {
        bridge(value)
    }

    constructor() {
        CoreRuntime.construct_observable(this::class.java.simpleName) { bridge(it) }
    }

    fun copied_link() {
        (js as V8ValueObject).invoke<V8Value>("copied_link", *emptyArray<V8Value>())
    }

    fun share_link() {
        (js as V8ValueObject).invoke<V8Value>("share_link", *emptyArray<V8Value>())
    }

    override fun bind(value: V8ValueObject) {
        // A fresh JS object; binding `sinkfn` below gives it a `test` property that calls the
        // Kotlin method.
        val sinkobj = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        val sinkfn = object : IJavetAnonymous {
            @V8Function(name="test")
            fun test(update: V8Value) {
                // With `locked` set, the `url` setter skips the push to JS. It is cleared after
                // the catch, so a failed decode also unlocks.
                locked.set(true)
                try {
                    // A null or undefined update is only logged, and `url` is left unchanged.
                    if (update.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                    }
                    val value = update.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                    url = value
                } catch (e: Exception) {
                    CoreRuntime.log.error(e) { "Unable to decode state value ${String::class}" }
                }
                locked.set(false)
            }
        }
        sinkobj.bind(sinkfn)

        // The JS state object backing url
        val stateobj = js.get("\$url") as V8ValueObject
        // Register the test callback as the state's sink
        val updateTest = sinkobj.get("test") as V8ValueObject
        stateobj.invoke<V8Value>("sink", updateTest.toClone())
    }

}
