/*
 * Serializable holder of four nullable flags: player, video, browse, list.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Extractable(val player: Boolean?, val video: Boolean?, val browse: Boolean?, val list: Boolean?)
