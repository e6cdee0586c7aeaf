/*
 * Holds one video's metadata and playback data, with every field nullable.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

/**
 * Equality compares the skips and edits arrays by reference, not contents.
 */
@Serializable
data class Video(
  val type: String?,
  val provider: String?,
  val url: String?,
  val name: String?,
  val channel: String?,
  val description: String?,
  val thumbnail: String?,
  val duration: Double?,
  val offset: Double?,
  val playlist: String?,
  val next: String?,
  val skips: Array<Skip>?,
  val edits: Array<Edit>?
)
