package tv.dorromex.state

import kotlinx.serialization.Serializable

/** Debug Image */
@Serializable
data class DebugImage(
  val type: String,
  val debug_id: String,
  val code_file: String,
)
