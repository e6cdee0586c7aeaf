/*
 * Serializable list record grouping its ListSection entries under a type, name and provider.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class List(
    val type: String,
    val name: String,
    val provider: String,
    val sections: Array<ListSection>
)
