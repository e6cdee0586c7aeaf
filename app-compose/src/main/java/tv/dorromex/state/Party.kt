/*
 * Serializable record of a party, where every field except id may be null.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Party(
  val id: String,
  val short_id: String?,
  val settings: PartySettings?,
  val video: Video?,
  val sync: Sync?,
  val users: Array<User>?
)
