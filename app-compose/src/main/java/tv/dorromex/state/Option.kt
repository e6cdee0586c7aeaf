/*
 * Serializable option with a name and a nullable destructive flag, read from JSON with
 * kotlinx.serialization.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Option(val name: String, val destructive: Boolean?)
