/*
 * Serializable alert holding a title and message for a provider.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class ServiceAlert(val provider: String, val title: String, val message: String)
