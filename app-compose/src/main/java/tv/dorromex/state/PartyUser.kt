/*
 * Pairs a User with an optional VoiceUser, serializable through kotlinx.serialization.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class PartyUser (
    val user: User,
    val voice: VoiceUser?
)
