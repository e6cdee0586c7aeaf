/*
 * Serializable section data: a name, optional type and wrap flag, aspect value, and its items.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

/**
 * Type and wrap have no default values, so decoding still expects both keys.
 */
@Serializable
data class ListSection (
  val name: String,
  val type: String?,
  val aspect: Double,
  val wrap: Boolean?,
  val items: Array<ListItem>
)
