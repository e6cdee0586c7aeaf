/*
 * Serializable flags for a party's shared controls, voice and video.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class PartySettings(
    val shared_controls: Boolean,
    val voice: Boolean,
    val video: Boolean
)
