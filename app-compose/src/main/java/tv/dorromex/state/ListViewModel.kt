/*
 * Mirrors three script-side stores, $extraction, $finished and $error, into Compose state so the
 * UI recomposes when the script changes them. An instance either wraps a JS object it is given or
 * asks CoreRuntime to build one under its simple class name. bind links each store to a decoder,
 * and the setters send local changes back through update.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.call

/**
 * A list extracted from a service page (playlists, episodes); a "playlist" row opens the next
 * list through navigated(url).
 */
class ListViewModel : ObservableState {
    private var _extraction by mutableStateOf<List?>(null)
    private var _finished by mutableStateOf(false)
    private var _error by mutableStateOf<AppError?>(null)

    /**
     * The setter stores what update returns, so if update throws, the old value stays.
     */
    var extraction: List?
        get() = _extraction
        set(v) { _extraction = update("\$extraction", v) }
    var finished: Boolean
        get() = _finished
        set(v) { _finished = update("\$finished", v) }
    var error: AppError?
        get() = _error
        set(v) { _error = update("\$error", v) }

    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    override fun bind(value: V8ValueObject) {
        // The value parameter is not used here; each store is looked up on js instead.
        sink("\$extraction", ListStateDecoder(this, this))
        sink("\$finished", BooleanStateDecoder(this, this))
        sink("\$error", AppErrorStateDecoder(this, this))
    }

    /** Hands the decoder's bound "test" function to the JS store under [key] as its sink. */
    private fun sink(key: String, decoder: IJavetAnonymous) {
        // This empty object only carries the decoder's bound methods; the test function is cloned
        // so the store keeps its own reference.
        val linkage = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        linkage.bind(decoder)
        js.get<V8ValueObject>(key).invoke<V8Value>("sink", linkage.get<V8ValueObject>("test").toClone<V8Value>())
    }

    fun navigated(url: String) = js.call<Unit, String>("navigated", url)
}
