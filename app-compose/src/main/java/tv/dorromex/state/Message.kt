/*
 * Serializable record pairing a numeric id and type with message text.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val id: Double,
    val type: String,
    val message: String
)
