/*
 * Serializable record holding websocket and token strings plus an optional mute flag.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

/**
 * The mute field accepts null, but websocket and token do not.
 */
@Serializable
data class Voice (val websocket: String, val token: String, val mute: Boolean?)
