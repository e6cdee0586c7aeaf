/*
 * Immutable title-and-URL pair that kotlinx.serialization can encode and decode.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Action(val title: String, val url: String)
