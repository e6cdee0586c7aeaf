/*
 * Serializable record of nullable started and paused numbers; either field may be absent.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Sync(
  val started:Double?,
  val paused:Double?
)
