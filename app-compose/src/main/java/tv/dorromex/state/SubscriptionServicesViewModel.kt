/*
 * Mirrors a Boolean visibility flag between Compose state and the JavaScript observable stored
 * under "$visible" on the bridged object. Kotlin-side writes push the value to JS through its
 * "update" method. JS-side changes reach Kotlin through a bound "test" function that is registered
 * with "sink". A shared lock flag marks writes that come from JS so the setter does not echo them
 * back.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class SubscriptionServicesViewModel : ObservableState {

    /**
     * Compose snapshot state, so composables that read visible recompose when either side changes
     * it.
     */
    private var _visible: Boolean by mutableStateOf(false)
    var visible: Boolean
        get() = _visible
        set(value) {
            // Changes that come from the JS side arrive while locked and are not pushed back
            if (!locked.get()) {
                val visible = js.get("\$visible") as V8ValueObject
                visible.use { visible.v8Runtime.createV8ValueBoolean(value).use { a -> visible.invoke<V8Value>("update", a)?.close() } }
            }
            _visible = value
        }

    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) {
            bridge(it)
        }
    }

    override fun bind(value: V8ValueObject) {
        val anonymous = object : IJavetAnonymous {
            @V8Function(name = "test")
            fun test(value: V8Value) {
                // Set before assigning so the setter skips calling "update" with the value JS just
                // sent.
                locked.set(true)
                try {
                    if (value.isNullOrUndefined) {
                        // A null or undefined value is only logged, and the previous value is
                        // kept.
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    visible = value.asBoolean()
                } catch (e: Exception) {
                    CoreRuntime.log.error(e) { "Unable to decode state value ${ kotlin.Boolean::class }" }
                }
                locked.set(false)
            }
        }
        val bound = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound.bind(anonymous)

        val visible = js.get("\$visible") as V8ValueObject
        // Falls back to a JS null when the clone is null, so "sink" still receives an argument.
        val boundFunc = (bound.get("test") as V8ValueObject).toClone<V8ValueObject>() ?: visible.v8Runtime.createV8ValueNull()
        visible.invoke<V8Value>("sink", boundFunc)
    }
}
