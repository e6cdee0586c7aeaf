/*
 * A named URL that kotlinx.serialization can encode and decode.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Edit(
    val name: String,
    val url: String,
)
