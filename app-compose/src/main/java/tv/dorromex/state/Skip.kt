/*
 * Holds a serializable segment with a type label, start and optional end.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Skip (
    val type: String,
    val start: Double,
    val end: Double?,
)
