/*
 * Serializable record with an id, type, sender, recipient and an optional party.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class InboxItem(
  val id: String,
  val type: String,
  val sender: String,
  val recipient: String,
  val party: String?
)
