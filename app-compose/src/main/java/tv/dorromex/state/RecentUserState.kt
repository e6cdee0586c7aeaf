/*
 * Mirrors a JS store of recent users into Compose state: bind copies "$users" into a private state
 * field, and the read-only users property exposes it so that reads recompose.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

/**
 * The people this user watched with lately (the home screen's Recent Users row).
 */
class RecentUserState : ObservableState {
    /**
     * Holds an empty array until a "$users" value is bound.
     */
    private var _users by mutableStateOf<Array<RecentUser>>(emptyArray())

    val users: Array<RecentUser> get() = _users

    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    constructor() : super() {
        // Without a JS object to wrap, asks CoreRuntime for one keyed by the runtime class's
        // simple name, then bridges to it.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    override fun bind(value: V8ValueObject) {
        bind<Array<RecentUser>>("\$users") { _users = this }
    }
}
