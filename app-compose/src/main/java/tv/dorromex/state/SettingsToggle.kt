/*
 * Immutable serializable record pairing an id and name with an on/off flag.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class SettingsToggle(
    val id: String,
    val on: Boolean,
    val name: String,
)
