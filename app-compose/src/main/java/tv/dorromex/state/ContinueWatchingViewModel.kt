/*
 * Keeps the Continue Watching videos in Compose state, copied from the JS store's "$videos" key by
 * bind, and forwards open_history to the JS object. Both constructors end in bridge, on either a
 * given V8 object or one that CoreRuntime.construct_observable supplies.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.call

/**
 * The home screen's Continue Watching row and its way to the full watch history.
 */
class ContinueWatchingViewModel : ObservableState {
    /**
     * Compose state, so views that read videos recompose whenever bind replaces the array.
     */
    private var _videos by mutableStateOf<Array<Video>>(emptyArray())

    val videos: Array<Video> get() = _videos

    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    override fun bind(value: V8ValueObject) {
        bind<Array<Video>>("\$videos") { _videos = this }
    }

    fun open_history() = js.call<Unit>("open_history")
}
