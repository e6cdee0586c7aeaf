package tv.dorromex.state

import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

/**
 * The player's scrub bar, a child of PlayerControlsViewModel that its scrub_view store bridges.
 */
class PlayerScrubViewModel : ObservableState {
    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    /** This model has no stores of its own on the Kotlin side. */
    override fun bind(value: V8ValueObject) {}
}
